/*
 * A mutable holder for one advertising entry. It holds a zone number, a title, an image path, two
 * int action codes each paired with a button text, and an action parameter string. Nothing is
 * validated or computed, and each getter returns what its setter last stored.
 */
package com.ixnevex.android.framework.utilities;

/**
 * The class has only the implicit no-argument constructor, so the int fields read 0 and the String
 * fields read null until they are set. Callers must handle those defaults.
 */
public class AdvertisingInfo {
    private int zoneID;
    private String title;
    private String imagePath;
    private int positiveAction;
    private String positiveText;
    private int negativeAction;
    private String negativeText;
    private String actionParameter;

    public int getZoneID() {
        return zoneID;
    }

    public void setZoneID(int zoneID) {
        this.zoneID = zoneID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getPositiveAction() {
        return positiveAction;
    }

    public void setPositiveAction(int positiveAction) {
        this.positiveAction = positiveAction;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public int getNegativeAction() {
        return negativeAction;
    }

    public void setNegativeAction(int negativeAction) {
        this.negativeAction = negativeAction;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public String getActionParameter() {
        return actionParameter;
    }

    public void setActionParameter(String actionParameter) {
        this.actionParameter = actionParameter;
    }
}
