package com.selnevex.insightdemo;

/** Aggregates all collections of resources used from the InSight demo app **/
public final class R
{
    public static final class attr
	{
	}
    public static final class bool
	{
		/**Google Analytics automatic activity tracking**/
        public static final int ga_autoActivityTracking=0x7f060000;
		/**Enables unhandled exception reporting**/
        public static final int ga_reportUncaughtExceptions=0x7f060001;
		/**Enables debug output**/
        public static final int ga_debug=0x7f060002;
    }    
    public static final class drawable
	{
		/**Dashboard background image**/
        public static final int dashboard_background=0x7f020000;
        public static final int detection1=0x7f020001;
        public static final int detection2=0x7f020002;
		/**White face tracker guide image**/
        public static final int faceguide_white=0x7f020003;
		/**InSightDemo's icon**/
        public static final int icon=0x7f020004;		
        public static final int insightdemo=0x7f020005;
        public static final int logo=0x7f020006;
        public static final int logo_white=0x7f020007;
		/**Splash screen graphic**/
        public static final int splash=0x7f020008;
		/**Graphic used for the stats display in SurfaceView**/
        public static final int stats_bkg=0x7f020009;
    }
    public static final class id
	{
		/**SurfaceView holder**/
        public static final int preview=0x7f070002;
		/**Face tracking init button**/
        public static final int init_button=0x7f070000;
		/**Face tracking stop button**/
        public static final int stop_button=0x7f070001;
		/**Face tracking guideline for the user to be centered**/
        public static final int face_guide=0x7f070003;
		/**Waiting text instruction**/
        public static final int waiting_text=0x7f070004;
		/**Waiting instruction string**/
        public static final int waiting_text_string=0x7f070005;
		/**Settings button**/
        public static final int settings_button=0x7f070006;
		/**Camera resolutions selection**/
        public static final int camera_resolutions=0x7f070007;
		/**Front camera option**/
        public static final int front_camera=0x7f070008;
		/**Progress indicator**/
        public static final int progress=0x7f070009;
    }
    public static final class layout
	{
		/**Main activity layout**/
        public static final int main=0x7f030000;
		/**Settings layout**/
        public static final int settings=0x7f030001;
		/**Splash screen layout**/
        public static final int splash=0x7f030002;
    }   	
    public static final class raw
	{
        public static final int default_markers=0x7f040009;
        public static final int generic=0x7f04000c;
        public static final int cs2=0x7f040004;
        public static final int cs4=0x7f040005;
        public static final int cs5=0x7f040006;
        public static final int cs7=0x7f040007;
        public static final int cs9=0x7f040008;
        public static final int cs10=0x7f040001;
        public static final int cs11=0x7f040002;
        public static final int cs12=0x7f040003;		
        public static final int ftr0=0x7f04000b;		
        public static final int emn0=0x7f04000a;		
		/**OpenCV face detection xml data**/
        public static final int haarcascade_frontalface_alt=0x7f04000d;
		/**OpenCV face detection xml data**/
        public static final int haarcascade_frontalface_default=0x7f04000e;
        public static final int reset=0x7f040019;		
		public static final int bv_ricardo=0x7f040000;
		public static final int mouth_left_h=0x7f04000f;
		public static final int mouth_left_v=0x7f040010;
		public static final int mouth_low_mid_v_new=0x7f040011;
		public static final int mouth_right_h=0x7f040012;
		public static final int mouth_right_v=0x7f040013;
		public static final int mouth_up_mid_v_new=0x7f040014;
		public static final int n_g_l_brow=0x7f040015;
		public static final int n_g_l_cheek=0x7f040016;
		public static final int n_g_r_brow=0x7f040017;
		public static final int n_g_r_cheek=0x7f040018;
    }
    public static final class string
	{
		/**Google Analytics tracker ID**/
        public static final int ga_trackingId=0x7f050000;
		/**Application title**/
        public static final int app_name=0x7f050001;
		/**splash screen string**/
        public static final int splash_msg=0x7f050002;
		/**About info**/
        public static final int about=0x7f050003;
    }	
}
