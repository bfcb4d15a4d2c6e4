package com.sellavel.media;

/**
 * Posted on the UI bus when radio or podcast data could not be loaded.
 */
public class RadioDataLoadErrorEvent {
    private final int errorCode;
    private final String errorMessage;

    /**
     * The code and message describe the failed load for whoever handles the event.
     */
    public RadioDataLoadErrorEvent(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
