/*
 * Groups static constants in nested classes: FinalNumCls names the numbers 0, 1 and 2, and two
 * arrays hold fixed int values.
 */
package com.cyberia.guard.base;

public class C {

    public static final class FinalNumCls {
        public static final int Num0 = 0;
        public static final int Num1 = 1;
        public static final int Num2 = 2;
    }

    public static final class LocalLanguage {
    }

    public static final class MineOrderCategroy {
        public static final int[] categroy = {2131230798, 2131230799};
    }

    public static final class ShouYeItemBg {
        public static final int[] bgColor = {2131099753, 2131099754, 2131099744, 2131099755};
    }
}
