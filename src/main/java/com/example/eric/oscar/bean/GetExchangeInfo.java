/*
 * Serializable holder of a card face, a card count, a url and a click flag, built by one of three
 * constructors and changed through setters.
 */
package com.example.eric.oscar.bean;

import java.io.Serializable;

public class GetExchangeInfo implements Serializable {

    private String cardFace;

    private String cardCount;

    private String url;

    /**
     * Starts false; only the four-argument constructor or setClick changes it.
     */
    private boolean isClick=false;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public GetExchangeInfo(String cardFace, String cardCount,String url ,boolean isClick){
        this.cardFace=cardFace;
        this.cardCount=cardCount;
        this.url=url;
        this.isClick=isClick;
    }

    /**
     * Leaves url null and isClick false, so callers must not assume a url is present.
     */
    public GetExchangeInfo(String cardFace, String cardCount){
        this.cardFace=cardFace;
        this.cardCount=cardCount;
    }

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    public String getCardFace() {
        return cardFace;
    }

    public void setCardFace(String cardFace) {
        this.cardFace = cardFace;
    }

    public String getCardCount() {
        return cardCount;
    }

    public void setCardCount(String cardCount) {
        this.cardCount = cardCount;
    }

    public GetExchangeInfo() {
    }
}
