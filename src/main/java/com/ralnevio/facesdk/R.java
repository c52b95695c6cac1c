package com.ralnevio.facesdk;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int left_right = 2130772004;
        public static int stroke_frame = 2130772041;

        private anim() {
        }
    }

    public static final class attr {
        public static int facesdk_colorOverlayBackgroundDark = 2130903498;
        public static int facesdk_colorOverlayBackgroundWhite = 2130903499;
        public static int facesdk_showBlinkingAnimation = 2130903500;

        private attr() {
        }
    }

    public static final class color {
        public static int facesdk_button_disabled = 2131034264;
        public static int facesdk_button_enabled = 2131034265;
        public static int facesdk_buttons_background = 2131034266;
        public static int facesdk_close_button = 2131034267;
        public static int facesdk_grey = 2131034268;
        public static int facesdk_icon_background = 2131034269;
        public static int facesdk_icon_fill = 2131034270;
        public static int facesdk_icon_line = 2131034271;
        public static int facesdk_icon_red = 2131034272;
        public static int facesdk_main_background = 2131034273;
        public static int facesdk_notification_view_solid_dark = 2131034274;
        public static int facesdk_notification_view_solid_white = 2131034275;
        public static int facesdk_notification_view_stroke_dark = 2131034276;
        public static int facesdk_notification_view_stroke_white = 2131034277;
        public static int facesdk_notification_view_text_color_light_off = 2131034278;
        public static int facesdk_notification_view_text_color_light_on = 2131034279;
        public static int facesdk_overlay_background_dark = 2131034280;
        public static int facesdk_overlay_background_white = 2131034281;
        public static int facesdk_overlay_border_active = 2131034282;
        public static int facesdk_overlay_border_default = 2131034283;
        public static int facesdk_processing_background = 2131034284;
        public static int facesdk_progress_bar = 2131034285;
        public static int facesdk_sector_view_border_color = 2131034286;
        public static int facesdk_sector_view_current_sector_fill = 2131034287;
        public static int facesdk_sector_view_current_sector_fill_active = 2131034288;
        public static int facesdk_sector_view_target_sector_fill = 2131034289;
        public static int facesdk_text = 2131034290;
        public static int facesdk_text_grey = 2131034291;

        private color() {
        }
    }

    public static final class dimen {
        public static int facesdk_camera_constraint_layout_shift = 2131099795;
        public static int facesdk_go_button_corner = 2131099796;
        public static int facesdk_liveness_button_height = 2131099797;
        public static int facesdk_liveness_button_text_size = 2131099798;
        public static int facesdk_liveness_start_header_offset = 2131099799;
        public static int facesdk_liveness_start_header_text_size = 2131099800;
        public static int facesdk_liveness_start_item_image_size = 2131099801;
        public static int facesdk_liveness_start_point_text_size = 2131099802;
        public static int facesdk_liveness_start_points_layout_width = 2131099803;
        public static int facesdk_liveness_start_sub_header_text_size = 2131099804;
        public static int facesdk_liveness_start_top_points_margin = 2131099805;
        public static int facesdk_notification_view_corners_radius = 2131099806;
        public static int facesdk_notification_view_padding_bottom = 2131099807;
        public static int facesdk_notification_view_padding_left = 2131099808;
        public static int facesdk_notification_view_padding_right = 2131099809;
        public static int facesdk_notification_view_padding_top = 2131099810;
        public static int facesdk_notification_view_stroke_width = 2131099811;
        public static int facesdk_notification_view_text_size = 2131099812;
        public static int facesdk_sector_frame_view_offset = 2131099813;
        public static int facesdk_sector_frame_view_width_default = 2131099814;
        public static int facesdk_stroke_frame_view_stroke_offset = 2131099815;
        public static int facesdk_stroke_frame_view_stroke_width_active = 2131099816;
        public static int facesdk_stroke_frame_view_stroke_width_default = 2131099817;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg_shine = 2131165316;
        public static int brightness_animation = 2131165319;
        public static int facesdk_button_drawable = 2131165354;
        public static int facesdk_button_drawable_disabled = 2131165355;
        public static int facesdk_button_drawable_enabled = 2131165356;
        public static int facesdk_expression = 2131165357;
        public static int facesdk_lighting = 2131165358;
        public static int facesdk_notification_view_background_dark = 2131165359;
        public static int facesdk_notification_view_background_white = 2131165360;
        public static int facesdk_r_text = 2131165361;
        public static int facesdk_start_accessories = 2131165362;
        public static int facesdk_start_camera = 2131165363;
        public static int facesdk_start_illumination = 2131165364;
        public static int facesdk_verify = 2131165365;
        public static int helper_layer = 2131165368;
        public static int ic_brightness = 2131165370;
        public static int ic_camera_unavailable = 2131165377;
        public static int ic_cross = 2131165380;
        public static int ic_face_android = 2131165381;

        private drawable() {
        }
    }

    public static final class id {
        public static int accessoriesImageView = 2131230778;
        public static int accessoriesTextView = 2131230779;
        public static int animationSurface = 2131230810;
        public static int bottomButtonsLayout = 2131230831;
        public static int cameraConstraintLayout = 2131230839;
        public static int cameraFrameLayout = 2131230840;
        public static int cameraLevelImageView = 2131230841;
        public static int cameraLevelTextView = 2131230842;
        public static int cameraPreviewHolder = 2131230843;
        public static int cancelBtn = 2131230845;
        public static int copyrightLayout = 2131230874;
        public static int debugInfoTxt = 2131230883;
        public static int endGuideline = 2131230919;
        public static int environmentTextView = 2131230924;
        public static int exitBtn = 2131230925;
        public static int faceOverlayLayout = 2131230929;
        public static int firstLineLayout = 2131230935;
        public static int getReadyTextView = 2131230951;
        public static int guidelinesTxt = 2131230960;
        public static int headerLayout = 2131230962;
        public static int headerTextView = 2131230963;
        public static int illuminationImageView = 2131230977;
        public static int illuminationTextView = 2131230978;
        public static int image_success = 2131230980;
        public static int layoutExpression = 2131230998;
        public static int lightBtn = 2131231006;
        public static int livenessProgressTv = 2131231012;
        public static int mainLayout = 2131231015;
        public static int notificationTv = 2131231088;
        public static int processingLayout = 2131231113;
        public static int progressBar = 2131231114;
        public static int resultLayout = 2131231123;
        public static int retryBtn = 2131231124;
        public static int secondLineLayout = 2131231180;
        public static int startBtn = 2131231208;
        public static int startGuideline = 2131231209;
        public static int startLayout = 2131231211;
        public static int subjectTextView = 2131231222;
        public static int swapCameraBtn = 2131231226;
        public static int textView = 2131231249;
        public static int thirdLineLayout = 2131231264;
        public static int topNotificationGuideline = 2131231273;
        public static int uiCustomLayout = 2131231290;
        public static int uiCustomizationBackLayout = 2131231291;
        public static int uiCustomizationLayout = 2131231292;
        public static int uiFrameLayout = 2131231293;
        public static int unavailableDetails = 2131231294;
        public static int unavailableLayout = 2131231295;
        public static int unavailableTitle = 2131231296;
        public static int verifiedLayout = 2131231302;

        private id() {
        }
    }

    public static final class layout {
        public static int facesdk_activity_face_capture = 2131427379;
        public static int facesdk_buttons = 2131427380;
        public static int facesdk_camera_unavailable = 2131427381;
        public static int facesdk_fragment_capture_processing = 2131427382;
        public static int facesdk_fragment_default_ui = 2131427383;
        public static int facesdk_fragment_liveness_processing = 2131427384;
        public static int facesdk_liveness_progress = 2131427385;
        public static int facesdk_liveness_retry = 2131427386;
        public static int facesdk_liveness_start = 2131427387;
        public static int facesdk_liveness_verified = 2131427388;

        private layout() {
        }
    }

    public static final class string {
        public static int delay_appearance = 2131820640;
        public static int delay_disappearance = 2131820641;
        public static int delay_fill_to_out = 2131820642;
        public static int delay_in_to_fill = 2131820643;
        public static int faceLivenessCameraLayoutPreparingService = 2131820649;
        public static int faceLivenessShowOnlyOneFace = 2131820650;
        public static int hint_addIllumination = 2131820662;
        public static int hint_fit2 = 2131820663;
        public static int hint_lookStraight = 2131820664;
        public static int hint_moveAway = 2131820665;
        public static int hint_moveCloser = 2131820666;
        public static int hint_stayStill = 2131820667;
        public static int hint_turnHead = 2131820668;
        public static int livenessDone_status = 2131820674;
        public static int livenessGuide_button = 2131820675;
        public static int livenessGuide_head = 2131820676;
        public static int livenessGuide_message = 2131820677;
        public static int livenessProcessing_title_processing = 2131820678;
        public static int livenessRetry_action_retry = 2131820679;
        public static int livenessRetry_text_environment = 2131820680;
        public static int livenessRetry_text_guidelines = 2131820681;
        public static int livenessRetry_text_noGlare = 2131820682;
        public static int livenessRetry_text_noSmiling = 2131820683;
        public static int livenessRetry_text_subject = 2131820684;
        public static int livenessRetry_title_tryAgain = 2131820685;
        public static int livenssStart_promptText_cameraLevel = 2131820686;
        public static int livenssStart_promptText_getReady = 2131820687;
        public static int livenssStart_promptText_illumination = 2131820688;
        public static int livenssStart_promptText_noAccessories = 2131820689;
        public static int noCameraPermission_title_unavailable = 2131820792;
        public static int ray_1_fill = 2131820801;
        public static int ray_1_in = 2131820802;
        public static int ray_1_out = 2131820803;
        public static int ray_2_fill = 2131820804;
        public static int ray_2_in = 2131820805;
        public static int ray_2_out = 2131820806;
        public static int ray_3_fill = 2131820807;
        public static int ray_3_in = 2131820808;
        public static int ray_3_out = 2131820809;
        public static int ray_4_fill = 2131820810;
        public static int ray_4_in = 2131820811;
        public static int ray_4_out = 2131820812;
        public static int ray_5_fill = 2131820813;
        public static int ray_5_in = 2131820814;
        public static int ray_5_out = 2131820815;
        public static int ray_6_fill = 2131820816;
        public static int ray_6_in = 2131820817;
        public static int ray_6_out = 2131820818;
        public static int ray_7_fill = 2131820819;
        public static int ray_7_in = 2131820820;
        public static int ray_7_out = 2131820821;
        public static int ray_8_fill = 2131820822;
        public static int ray_8_in = 2131820823;
        public static int ray_8_out = 2131820824;
        public static int statusCameraUnavailableSubtitle = 2131820841;
        public static int strAccessibilityCloseButton = 2131820843;
        public static int strAccessibilitySwapCameraButton = 2131820844;
        public static int strAccessibilityTorchButton = 2131820845;
        public static int strPrepareCamera = 2131820846;

        private string() {
        }
    }

    public static final class style {
        public static int FaceSdkButtonStyle = 2131886374;
        public static int FaceSdkCloseButtonStyle = 2131886375;
        public static int FaceSdkStartItemTextViewStyle = 2131886376;
        public static int FaceSdkTextViewStyle = 2131886377;
        public static int FaceSdkTheme = 2131886378;
        public static int FaceSdkTheme_FaceOverlayStyle = 2131886379;

        private style() {
        }
    }

    public static final class styleable {
        public static int FaceSdk_facesdk_colorOverlayBackgroundDark = 0;
        public static int FaceSdk_facesdk_colorOverlayBackgroundWhite = 1;
        public static int NotificationTextView_facesdk_showBlinkingAnimation = 0;
        public static int[] FaceSdk = new int[]{2130903498, 2130903499};
        public static int[] NotificationTextView = new int[]{2130903500};

        private styleable() {
        }
    }
}
