package com.tornelio.plugin.questionSuper.bean;

//EventBus 消息：code 区分消息，obj 为内容
public class MessageBean {
    public int code;
    public Object obj;

    /**
     * obj stays null. Set it afterwards when the message carries content.
     */
    public MessageBean(int code) {
        this.code = code;
    }
}
