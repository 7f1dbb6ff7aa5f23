/*
 * Carries a throwable, a message text, an integer level and a handled flag to exception listeners,
 * all reachable through public fields or accessors.
 */
package com.ixleria.common.exception.api;

public class ExceptionEvent{
    public int levelInt;
    public Throwable exception=null;
    public String message=null;
    public boolean handled=false;

    public ExceptionEvent(int level, Object message, Throwable throwable){
        super();
        this.levelInt=level;
        // String concatenation turns any object into text, so a null message becomes the text
        // "null".
        this.message=message+"";
        this.exception=throwable;
    }

    /**
     * levelInt stays 0 here, and a null throwable fails on getMessage.
     */
    public ExceptionEvent(Throwable throwable){
        super();
        this.exception=throwable;
        this.message=throwable.getMessage();
    }

    public Throwable getException(){
        return exception;
    }

    public boolean isHandled(){
        return handled;
    }

    public String getMessage(){
        return message;
    }

    public void setException(Throwable throwable){
        this.exception=throwable;
    }

    public void setHandled(boolean handled){
        this.handled=handled;
    }

    public void setMessage(String message){
        this.message=message;
    }

    public int getLevelInt(){
        return levelInt;
    }

    public void setLevelInt(int levelInt){
        this.levelInt=levelInt;
    }
}
