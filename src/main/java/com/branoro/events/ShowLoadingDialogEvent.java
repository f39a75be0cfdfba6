/*
 * Describes whether a loading dialog should be shown and whether it may be cancelled. Instances
 * come only from the three static factories, because the constructor is private.
 */
package com.branoro.events;

public class ShowLoadingDialogEvent {

    private boolean show;
    /**
     * Defaults to true, and only showUncancelLoading sets it false, so an event from hideLoading
     * also reports cancelable.
     */
    private boolean cancelable = true;
    private ShowLoadingDialogEvent() {

    }

    public static ShowLoadingDialogEvent showUncancelLoading() {
        ShowLoadingDialogEvent event = new ShowLoadingDialogEvent();
        event.show = true;
        event.cancelable = false;
        return event;
    }

    public static ShowLoadingDialogEvent showLoading() {
        ShowLoadingDialogEvent event = new ShowLoadingDialogEvent();
        event.show = true;
        return event;
    }

    public static ShowLoadingDialogEvent hideLoading() {
        ShowLoadingDialogEvent event = new ShowLoadingDialogEvent();
        event.show = false;
        return event;
    }

    public boolean isShow() {
        return show;
    }

    public boolean isCancelable() {
        return cancelable;
    }
}
