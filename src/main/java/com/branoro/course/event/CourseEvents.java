/*
 * Defines three event types that each carry one CourseEntity through the shared BeanEvent base.
 * ExpandableListAdapter subscribes to all three and handles them the same way, refreshing the row
 * for that entity's file.
 */
package com.branoro.course.event;

import com.branoro.course.bean2.CourseEntity;

public class CourseEvents {

    public static class GroupEvent extends BeanEvent {
        public GroupEvent(CourseEntity bean) {
            super(bean);
        }
    }

    public static class ItemEvent extends BeanEvent {
        public ItemEvent(CourseEntity bean) {
            super(bean);
        }
    }

    public static class FileEvent2 extends BeanEvent {

        public FileEvent2(CourseEntity bean) {
            super(bean);
        }
    }

    public static class BeanEvent {
        private CourseEntity bean;

        public BeanEvent(CourseEntity bean) {
            this.bean = bean;
        }

        public CourseEntity getBean() {
            return bean;
        }
    }
}
