package com.ixnevex.android.framework.utilities;

import android.os.Build;

import com.ixnevex.android.framework.utilities.list.ArrayInteger;

/**
 * Gives a version with major version, minor version, release version, debug version.<br />
 * Tries to parse numbers in this string version.<br />
 * 
 */
public class Version {

  /**
   * Parsed once when the class loads, so a release string "4.0.3" gives 4, 0, 3, 0.
   */
  public final static Version ANDROID_VERSION = Version.parseVersion(Build.VERSION.RELEASE);

  /**
   * Gives an android version from a android version string.
   * 
   * @param version a version string
   * @return an android version
   */
  public static Version parseVersion(String version) {
    // extract numbers
    ArrayInteger numbers = Utilities.extractAllIntegers(version);

    int major = 0;
    int minor = 0;
    int release = 0;
    int debug = 0;

    // Missing parts stay 0, numbers past the fourth are ignored, and null gives 0.0.0.0. Any
    // digits count, so "2.3.7-rc1" sets debug to 1.
    int length = numbers.getSize();
    if (length > 0) {
      major = numbers.getInteger(0);
      if (length > 1) {
        minor = numbers.getInteger(1);
        if (length > 2) {
          release = numbers.getInteger(2);
          if (length > 3) {
            debug = numbers.getInteger(3);
          }// fi
        }// fi
      }// fi
    }// fi

    // destroy integers
    numbers.destroy();

    return new Version(major, minor, release, debug);
  }// parseVersion

  /**
   * There are no setters, so the parts are fixed at construction.
   */
  private int major;
  private int minor;
  private int release;
  private int debug;

  /**
   * Constructs a version with major version, minor version, release version, debug
   * version.
   * 
   * @param major the major version
   * @param minor the minor version
   * @param release the release version
   * @param debug the debug version
   */
  public Version(int major, int minor, int release, int debug) {
    this.major = major;
    this.minor = minor;
    this.release = release;
    this.debug = debug;
  }

  /**
   * Gets the major version.
   * 
   * @return the major version
   */
  public int getMajor() {
    return major;
  }// getMajor

  /**
   * Gets the minor version.
   * 
   * @return the minor version
   */
  public int getMinor() {
    return minor;
  }// getMinor

  /**
   * Gets the release version.
   * 
   * @return the release version
   */
  public int getRelease() {
    return release;
  }// getRelease

  /**
   * Gets the debug version.
   * 
   * @return the debug version
   */
  public int getDebug() {
    return debug;
  }// getDebug

}// Version
