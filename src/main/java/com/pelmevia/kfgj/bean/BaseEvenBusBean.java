package com.pelmevia.kfgj.bean;

/**
 * The one EventBus event type: a tag that tells subscribers what happened, and an optional payload.
 */
public class BaseEvenBusBean<T> {

    private String tag;
    private T object;

    public BaseEvenBusBean(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }
}
