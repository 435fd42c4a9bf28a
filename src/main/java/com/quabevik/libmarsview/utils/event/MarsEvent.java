/*
 * Subclasses post themselves to the default EventBus, and the sticky form also keeps the latest
 * instance of its type for subscribers that register later.
 */
package com.quabevik.libmarsview.utils.event;

import org.greenrobot.eventbus.EventBus;

/**
 * @discription: 基于消息事件总线的实现
 */

public abstract class MarsEvent {

    /**
     * 事件发布 订阅监听参考{@link EventManger#registerEvent}
     */
    public void eventPost(){
        EventBus.getDefault().post(this);
    }

    /**
     * 事件发布 订阅监听参考{@link EventManger#registerEvent}
     */
    public void eventPostSticky(){
        EventBus.getDefault().postSticky(this);
    }
  
}
