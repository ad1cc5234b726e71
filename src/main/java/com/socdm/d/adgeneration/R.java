package com.socdm.d.adgeneration;

public final class R
{
    private R()
    {
    }
    
    public static final class layout
    {
        private layout()
        {
        }
        
        public static final int adg_native_ad_template_banner_view = 0x7f0a0024;
        public static final int adg_native_ad_template_rect_view = 0x7f0a0025;
    }
    
    public static final class drawable
    {
        private drawable()
        {
        }
        
        public static final int adg_native_ad_template_banner_cta = 0x7f060058;
        public static final int adg_native_ad_template_rect_cta = 0x7f060059;
    }
    
    public static final class id
    {
        private id()
        {
        }
        
        public static final int adg_native_ad_template_banner_view = 0x7f070047;
        public static final int adg_native_ad_template_banner_view_cta_text = 0x7f070048;
        public static final int adg_native_ad_template_banner_view_media_container = 0x7f070049;
        public static final int adg_native_ad_template_banner_view_sponsored = 0x7f07004a;
        public static final int adg_native_ad_template_banner_view_title = 0x7f07004b;
        
        public static final int adg_native_ad_template_rect_view = 0x7f07004c;
        public static final int adg_native_ad_template_rect_view_cta_text = 0x7f07004d;
        public static final int adg_native_ad_template_rect_view_media_container = 0x7f07004e;
        public static final int adg_native_ad_template_rect_view_sponsored = 0x7f07004f;
        public static final int adg_native_ad_template_rect_view_title = 0x7f070050;
    }
    
    public static final class string
    {
        private string()
        {
        }
        
        public static final int app_name = 0x7f0c001f;
    }
}
