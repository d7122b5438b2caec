package com.telvito.childrenstudy;

public final class R {
    public static final class attr {
        /** <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
<code>#<i>argb</i></code>, "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".
         */
        public static final int backgroundColor=0x7f010000;
        /** <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
<code>#<i>argb</i></code>, "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".
         */
        public static final int textColor=0x7f010001;
        /** 
    AdView 是否使用透明背景色。
    
<p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int backgroundTransparent=0x7f010002;
    }
    public static final class color {
        /** Color of the contents' text.

         */
        public static final int contents_text=0x7f060003;
        /** Color for the dialog's button background 
 */
        public static final int dialog_title_blue=0x7f060002;
        public static final int encode_view=0x7f060004;
        public static final int help_button_view=0x7f060005;
        /** Color of text in the help view

         */
        public static final int help_view=0x7f060006;
        /** Color of a possible result point

         */
        public static final int possible_result_points=0x7f060007;
        public static final int result_image_border=0x7f060008;
        /** Color of minor text in the result view text box

         */
        public static final int result_minor_text=0x7f060009;
        public static final int result_points=0x7f06000a;
        /** Color of text in the result view

         */
        public static final int result_text=0x7f06000b;
        /** Color of the result view

         */
        public static final int result_view=0x7f06000c;
        //sbc 正文
        public static final int sbc_header_text=0x7f06000d;
        public static final int sbc_header_view=0x7f06000e;
        public static final int sbc_list_item=0x7f06000f;
        public static final int sbc_layout_view=0x7f060010;
        public static final int sbc_page_number_text=0x7f060011;
        public static final int sbc_snippet_text=0x7f060012;
        
        public static final int share_text=0x7f060013;
        //status 提示文字
        public static final int status_text=0x7f060015;
        
        public static final int status_view=0x7f060014;
        /** Purple rectangles and specials on the camera overlay

         */
        public static final int viewfinder_frame=0x7f060016;
        /** Red line on the camera overlay

         */
        public static final int viewfinder_laser=0x7f060017;
        /** Solid color outside the camera view area

         */
        public static final int viewfinder_mask=0x7f060018;
        public static final int text_num_gray=0x7f060001;
        /** <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>transparent</code></td><td>0x00000000</td><td></td></tr>
</table>
         */
        public static final int transparent=0x7f060000;
    }
    public static final class dimen {
        public static final int dialog_bottom_margin=0x7f070003;
        public static final int dialog_btn_close_right_margin=0x7f070004;
        public static final int dialog_btn_close_top_margin=0x7f070005;
        public static final int dialog_left_margin=0x7f070000;
        public static final int dialog_right_margin=0x7f070002;
        public static final int dialog_title_height=0x7f070007;
        public static final int dialog_title_logo_left_margin=0x7f070006;
        public static final int dialog_top_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int AntiqueWhite=0x7f020034;
        public static final int bg_btn=0x7f020000;
        public static final int bg_content=0x7f020001;
        public static final int bg_delwords=0x7f020002;
        public static final int bg_delwords_nor=0x7f020003;
        public static final int bg_delwords_sel=0x7f020004;
        public static final int bg_title=0x7f020005;
        public static final int blank=0x7f020006;
        public static final int checkbox=0x7f020007;
        public static final int checkbox_empty=0x7f020008;
        public static final int checkbox_selector=0x7f020009;
        public static final int clear_icon_down=0x7f02000a;
        public static final int clear_icon_up=0x7f02000b;
        public static final int close_normal=0x7f02000c;
        public static final int close_press=0x7f02000d;
        public static final int close_selector=0x7f02000e;
        public static final int del_pic=0x7f02000f;
        public static final int dialog_bg=0x7f020010;
        public static final int dota=0x7f020011;
        public static final int footer=0x7f020012;
        public static final int gdt_ic_back=0x7f020013;
        public static final int gdt_ic_browse=0x7f020014;
        public static final int gdt_ic_download=0x7f020015;
        public static final int gdt_ic_enter_fullscreen=0x7f020016;
        public static final int gdt_ic_exit_fullscreen=0x7f020017;
        public static final int gdt_ic_express_back_to_port=0x7f020018;
        public static final int gdt_ic_express_close=0x7f020019;
        public static final int gdt_ic_express_enter_fullscreen=0x7f02001a;
        public static final int gdt_ic_express_pause=0x7f02001b;
        public static final int gdt_ic_express_play=0x7f02001c;
        public static final int gdt_ic_express_volume_off=0x7f02001d;
        public static final int gdt_ic_express_volume_on=0x7f02001e;
        public static final int gdt_ic_native_back=0x7f02001f;
        public static final int gdt_ic_native_download=0x7f020020;
        public static final int gdt_ic_native_volume_off=0x7f020021;
        public static final int gdt_ic_native_volume_on=0x7f020022;
        public static final int gdt_ic_pause=0x7f020023;
        public static final int gdt_ic_play=0x7f020024;
        public static final int gdt_ic_progress_thumb_normal=0x7f020025;
        public static final int gdt_ic_replay=0x7f020026;
        public static final int gdt_ic_seekbar_background=0x7f020027;
        public static final int gdt_ic_seekbar_progress=0x7f020028;
        public static final int gdt_ic_volume_off=0x7f020029;
        public static final int gdt_ic_volume_on=0x7f02002a;
        public static final int icon=0x7f02002b;
        public static final int icon_about=0x7f02002c;
        public static final int icon_delwords=0x7f02002d;
        public static final int icon_wx=0x7f02002e;
        public static final int image_background=0x7f02002f;
        public static final int info=0x7f020030;
        public static final int infoicon=0x7f020031;
        public static final int title_logo=0x7f020032;
        public static final int welcome=0x7f020033;
    }
    public static final class id {
        public static final int auto_focus=0x7f0a0000;
        public static final int decode=0x7f0a0001;
        public static final int decode_failed=0x7f0a0002;
        public static final int decode_succeeded=0x7f0a0003;
        public static final int quit=0x7f0a0004;
        public static final int restart_preview=0x7f0a0005;
        public static final int return_scan_result=0x7f0a0006;
        public static final int rlTitle=0x7f0a0007;
        public static final int btnClose=0x7f0a0008;
        //发送按钮的id
        public static final int btnSend=0x7f0A0009;
        public static final int cbFriend=0x7f0A000a;
        public static final int llImage=0x7f0A000b;
        public static final int ivImage=0x7f0A0010;
        //提示限制长度的textview
        public static final int tv_text_limit=0x7f0A000e;
        //输入字数统计和说明文字
        public static final int ll_text_limit_unit=0x7f0A000d;
        public static final int rlTotal=0x7f0A000c;
        public static final int flPic=0x7f0A000f;
        public static final int ivDelPic=0x7f0A0011;
        //linearLayout1
        public static final int linearLayout1=0x7f0A0012;
        public static final int etEdit=0x7f0A0013;
        
    	public static final int button1 = 2131296276;
		public static final int layoutAuthDialog= 2131296277;//R.id.layoutAuthDialog
		public static final int wvAuth=2131296278;//R.id.wvAuth
	    public static final int ivClose=2131296279;//R.id.ivClose
		public static final int surfaceView1=2131296280;//R.id.surfaceView1
		public static final int btnPlayUrl=2131296281;//R.id.btnPlayUrl
		public static final int btnPause=2131296282;//R.id.btnPause
		public static final int btnStop=2131296283;//R.id.btnStop
		public static final int skbProgress=2131296284;//R.id.skbProgress
		public static final int LayoutSceneInfo=2131296285;//R.id.LayoutSceneInfo
		//Advert	
		public static final int Advert=2131296286;//R.id.Advert
		//webview
		public static final int webview=2131296287;//R.id.webview
		//ivWelcome
		public static final int ivWelcome=2131296288;//R.id.ivWelcome
    }
    public static final class layout {
    	public static final int share_mblog_view=2130903040;
    	public static final int test=2130903041;//R.layout.test
		public static final int twitter_auth=2130903042;//R.layout.twitter_auth
		public static final int video=2130903043;//R.layout.video
		public static final int webview=2130903044;//R.layout.webview
		public static final int wx_resp=2130903045;//R.layout.wx_resp
    }
    public static final class style{
    	public static final int ContentOverlay=0x7f080000;
    	public static final int MyCheckBox=0x7f080001;
    }
    public static final class string{
    	public static final int HasSplit=0x7f05000f;
    	
    	 /** 新浪微博消息提示*/
        public static final int MsgSinaWeiboAuthSuc=0x7f05001f;
        public static final int MsgSinaWeiboAuthErr=0X7F050020;
        public static final int MsgSinaWeiboSendSuc=0X7F050021;
        public static final int MsgSinaWeiboSendErr=0X7F050022;
        
        /** 腾讯微博消息提示*/
        public static final int MsgTencentWeiboAuthSuc=0X7F050023;
        public static final int MsgTencentWeiboAuthErr=0X7F050024;
        public static final int MsgTencentWeiboSendSuc=0X7F050025;
        public static final int MsgTencentWeiboSendErr=0X7F050026;
        
        /** Twitter消息提示*/
        public static final int MsgTwitterAuthSuc=0X7F050027;
        public static final int MsgTwitterAuthErr=0X7F050028;
        public static final int MsgTwitterSendSuc=0X7F050029;
        public static final int MsgTwitterSendErr=0X7F05002A;
    	
    	public static final int app_CHANEL_ID=0x7f05000e;
    	public static final int AppID=0x7f05000d;
    	
    	public static final int MsgScoreGetSuc=0x7f050010;
    	/**关于退出应用提示信息、帮助信息、积分信息、微博分享*/
    	public static final int Ensure=0X7F050011;
        public static final int Cancel=0x7F050012;
        public static final int MsgAliPayOpening=0x7F050013;
        public static final int MsgAliPayOpeningErr=0x7F050014;
        public static final int MsgAliPayCheckVer=0x7F050015;
        public static final int confirm_install_hint=0x7F050016;
        public static final int confirm_install=0x7F050017;
        
        //提示信息
        /** 云变量参数地址及表格 */
        public static final int URLCloudVar=0x7F050018;
        /** 退出界面提示标题 */
        public static final int MsgQuitDialogTitle=0x7F050019;
        /** 退出界面提示内容 */
        public static final int MsgQuitDialog=0x7F05001A;
        /** app_list filename */
    	public static final int URLAppList=0x7f05001b;
    	/** points activity filename */
    	public static final int URLPoints=0x7f05001c;
    	public static final int MsgChoiceShareMode=0x7f05001d;
    	public static final int MsgWeiboHasRecommend=0x7f05001e;
    	//sbc 提示框
        public static final int app_name=0x7f050000;
        /** About 对话框标题 */
        public static final int attention=0x7f050001;
        public static final int delete_all=0x7f050002;
        /** 确定 */
        public static final int ok=0x7f050003;
        /** 取消 */
        public static final int cancel=0x7f050004;
        public static final int hello=0x7f050005;
        /** Send button name */
        public static final int send=0x7f050006;
        public static final int close=0x7f050007;
        public static final int share_dialog_title=0x7f050008;
       
        public static final int please_login=0X7F050009;
        public static final int send_sucess=0X7F05000A;
        public static final int send_failed=0X7F05000B;
        public static final int del_pic=0X7F05000C;
        
        public static final int pay_result_tip=0x7f05002b;
        public static final int pay_result_callback_msg=0x7f05002c;
    }
    //xml配置文件
    public static final class xml{
    	 public static final int gdt_file_path=0x7f040000;
    }
    public static final class styleable {
        public static final int net_youmi_android_AdView_backgroundColor=0;
        public static final int net_youmi_android_AdView_backgroundTransparent=2;
        public static final int net_youmi_android_AdView_textColor=1;
        public static final int[] ViewfinderView=new int[0];
        public static final int[] net_youmi_android_AdView={0x7f010000, 0x7f010001, 0x7f010002};
    }
}
