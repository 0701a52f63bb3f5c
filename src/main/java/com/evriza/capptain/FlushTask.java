/*
 * Flushes the owning SessionSender through SessionSender.flush, but only while the owner's
 * connection reports it is connected.
 */
package com.evriza.capptain;

final class FlushTask implements Runnable {

  private SessionSender owner;

  FlushTask(SessionSender owner) {
    this.owner = owner;
  }

  public final void run() {
    if (this.owner.connection.isConnected()) {
      SessionSender.flush(this.owner);
    }
  }
}
