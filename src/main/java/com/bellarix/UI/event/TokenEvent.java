package com.bellarix.UI.event;

public class TokenEvent {
    public TokenEvent(String token){
        this.token = token;
    }

    public String token = null;
}
