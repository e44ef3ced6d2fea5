package com.zhy.view.flowlayout;

public final class R
{
    public static final class styleable{
        public static final int[] TagFlowLayout ={
             2130903313,
             2130903537
        };

        public static final int TagFlowLayout_max_select = 0;
        public static final int TagFlowLayout_tag_gravity = 1;
    }

}
