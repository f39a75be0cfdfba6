package com.branoro.eventbus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The app's bus runs on its generated index (ConnectApplication installs it): register() of a
 * class the index names fails when an indexed method is missing, and an @Subscribe method the
 * index leaves out is never called. Index and classes must name the same methods.
 */
public class ConnectEventBusIndexTest {

    @Test
    public void indexAndSubscribersAgree() throws Exception {
        Field field = ConnectEventBusIndex.class.getDeclaredField("SUBSCRIBER_INDEX");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<Class<?>, SubscriberInfo> index = (Map<Class<?>, SubscriberInfo>) field.get(null);
        List<String> faults = new ArrayList<>();
        for (SubscriberInfo info : index.values()) {
            List<String> indexed = new ArrayList<>();
            try {
                Field method = org.greenrobot.eventbus.SubscriberMethod.class.getDeclaredField("method");
                method.setAccessible(true);
                for (org.greenrobot.eventbus.SubscriberMethod m : info.getSubscriberMethods()) {
                    indexed.add(name((Method) method.get(m)));
                }
            } catch (RuntimeException e) {
                faults.add(info.getSubscriberClass().getName() + ": " + e.getCause());
                continue;
            }
            for (Method m : info.getSubscriberClass().getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class) && !indexed.contains(name(m))) {
                    faults.add("not indexed: " + info.getSubscriberClass().getName() + "." + name(m));
                }
            }
        }
        assertEquals(new ArrayList<String>(), faults);
    }

    private static String name(Method m) {
        return m.getName() + "(" + m.getParameterTypes()[0].getName() + ")";
    }
}
