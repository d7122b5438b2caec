/* Stand-in for the GDT (Tencent ads) SDK resource class: only the two drawables the app uses,
 * with the ids of the app's own placeholder drawables. Not the real SDK. */
package com.qq.e;

public final class R {
    public static final class drawable {
        public static final int gdt_ic_express_volume_on=0x7f02001e;
        public static final int gdt_ic_progress_thumb_normal=0x7f020025;
    }
}
