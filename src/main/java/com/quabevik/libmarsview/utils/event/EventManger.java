/*
 * Keeps one shared wrapper around the default EventBus, created lazily through a holder class,
 * that registers and unregisters subscribers while tracking their class names.
 */
package com.quabevik.libmarsview.utils.event;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * @discription: 事件总线
 */

public class EventManger {

    //保存注册事件集合
    private ArrayList<String> tagList = new ArrayList<String>();

    //定义静态内部类创建实例
    private static class EventInstance{
        static EventManger instanceManger = new EventManger();
    }

    //入口
    public static EventManger getInstance(){
        return EventInstance.instanceManger;
    }

    //初始化 EventBus 配置
    public void initEventConfig() {
    }

    //注册事件
    public void registerEvent(Object register) {
        String tag = register.getClass().getName();
        // Both checks must pass, so while one object of a class is registered, another object of
        // the same class is skipped.
        if (!tagList.contains(tag) && !EventBus.getDefault().isRegistered(register)) {
            EventBus.getDefault().register(register);
            tagList.add(tag);
        }
    }

    //注销事件
    public void unRegisterEvent(Object register) {
        String tag = register.getClass().getName();
        // Unregistering removes the class name, which lets another object of that class register
        // afterwards.
        if (tagList.contains(tag) && EventBus.getDefault().isRegistered(register)) {
            tagList.remove(tag);
            EventBus.getDefault().unregister(register);
        }
    }

}
