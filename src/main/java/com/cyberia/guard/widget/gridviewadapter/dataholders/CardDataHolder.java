package com.cyberia.guard.widget.gridviewadapter.dataholders;

/** The data item shown by one card. */
public class CardDataHolder<T> {
    private T data;

    public CardDataHolder(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
