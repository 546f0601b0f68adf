/*
 * Models the province, city and district tree for a three-wheel picker. Each level fills only the
 * wheel it belongs to: Provices answers the first wheel's name and id, Child2 the second and
 * Child3 the third, and each returns null for the other wheels, so MyWheelView's getData takes
 * each part from the item chosen on its own wheel. The child lists give the items of the next
 * wheel for a chosen entry.
 */
package com.soldario.entity;

import com.soldario.view.MyWheelView;

import java.util.List;

/**
 * 服务地域（data.txt 的 provices）：省、市（Child2）、区县（Child3），id 为 2/4/6 位的前缀编码
 */
public class Provices implements MyWheelView.WheelItem {

    private String id;
    private String name;
    private List<Child2> child;

    public String getId() {
        return id;
    }

    public List<Child2> getChild() {
        return child;
    }

    @Override
    public String getOneWheelName() {
        return name;
    }

    /**
     * Null because a province appears only on the first wheel.
     */
    @Override
    public String getTwoWheelName() {
        return null;
    }

    @Override
    public String getThreeWheelName() {
        return null;
    }

    @Override
    public String getOneWheelId() {
        return id;
    }

    @Override
    public String getTwoWheelId() {
        return null;
    }

    @Override
    public String getThreeWheelId() {
        return null;
    }

    /** 市 */
    public static class Child2 implements MyWheelView.WheelItem {

        private String id;
        private String name;
        private List<Child3> child;

        public String getId() {
            return id;
        }

        public List<Child3> getChild() {
            return child;
        }

        /**
         * A city gives nothing for wheel one; its name and id serve only wheel two.
         */
        @Override
        public String getOneWheelName() {
            return null;
        }

        @Override
        public String getTwoWheelName() {
            return name;
        }

        @Override
        public String getThreeWheelName() {
            return null;
        }

        @Override
        public String getOneWheelId() {
            return null;
        }

        @Override
        public String getTwoWheelId() {
            return id;
        }

        @Override
        public String getThreeWheelId() {
            return null;
        }
    }

    /** 区（县） */
    public static class Child3 implements MyWheelView.WheelItem {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        /**
         * Districts are the bottom level and have no child list, so nothing loads below them.
         */
        @Override
        public String getOneWheelName() {
            return null;
        }

        @Override
        public String getTwoWheelName() {
            return null;
        }

        @Override
        public String getThreeWheelName() {
            return name;
        }

        @Override
        public String getOneWheelId() {
            return null;
        }

        @Override
        public String getTwoWheelId() {
            return null;
        }

        @Override
        public String getThreeWheelId() {
            return id;
        }
    }
}
