/*
 * Carries one message string over EventBus; OMainActivity swaps fragments when the text matches.
 */
package com.example.eric.oscar.bean;

/**
 * EventBus事件
 */
public class FirstEvent {

    private String mMsg;

    public FirstEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
