package cn.dradaria.deskclock;

/**
 * Resource-ID holder class. This part declares the style, styleable and xml
 * resource constants, including the styleable index arrays.
 */
public final class R {

    /** Style resources (e.g. Z7DeskClock, Widget_ styles). */
    public static final class style {
        public static final int Widget_QuickContactBadgeSmall_WindowLarge = 0x7f0f00aa;
        public static final int Widget_QuickContactBadgeSmall_WindowMedium = 0x7f0f00a9;
        public static final int Widget_QuickContactBadgeSmall_WindowSmall = 0x7f0f00a8;
        public static final int Widget_QuickContactBadge_WindowLarge = 0x7f0f00a7;
        public static final int Widget_QuickContactBadge_WindowMedium = 0x7f0f00a6;
        public static final int Widget_QuickContactBadge_WindowSmall = 0x7f0f00a5;
        public static final int Widget_RatingBar = 0x7f0f0076;
        public static final int Widget_RatingBar_Indicator = 0x7f0f0077;
        public static final int Widget_RatingBar_Small = 0x7f0f0078;
        public static final int Widget_ScrollView = 0x7f0f007d;
        public static final int Widget_Spinner = 0x7f0f0082;
        public static final int Widget_Spinner_DropDown = 0x7f0f0083;
        public static final int Widget_TabWidget = 0x7f0f008b;
        public static final int Widget_TextSuggestionsPopupWindow = 0x7f0f0030;
        public static final int Widget_TextView = 0x7f0f002d;
        public static final int Widget_TextView_ListSeparator = 0x7f0f002e;
        public static final int Widget_TextView_SpinnerItem = 0x7f0f009b;
        public static final int Widget_TimePicker = 0x7f0f004a;
        public static final int Widget_WebTextView = 0x7f0f008e;
        public static final int Widget_WebView = 0x7f0f0090;
        public static final int WindowTitle = 0x7f0f00df;
        public static final int WindowTitleBackground = 0x7f0f00dd;
        public static final int WindowTitleBackground_Holo = 0x7f0f00e1;
        public static final int WindowTitle_Holo = 0x7f0f00e3;
        public static final int alarm_label = 0x7f0f014c;
        public static final int alarm_label_bold = 0x7f0f014e;
        public static final int alarm_label_not_caps = 0x7f0f014d;
        public static final int alarm_list_left_column = 0x7f0f013d;
        public static final int big_bold = 0x7f0f0148;
        public static final int big_thin = 0x7f0f014a;
        public static final int body = 0x7f0f014f;
        public static final int body_bold = 0x7f0f0151;
        public static final int body_not_caps = 0x7f0f0150;
        public static final int bold_button = 0x7f0f0155;
        public static final int button = 0x7f0f0152;
        public static final int city_name = 0x7f0f0158;
        public static final int city_time = 0x7f0f0159;
        public static final int clock = 0x7f0f012d;
        public static final int dialog_button = 0x7f0f0154;
        public static final int dialpad = 0x7f0f0156;
        public static final int dialpad_ampm = 0x7f0f0157;
        public static final int header = 0x7f0f0146;
        public static final int header_not_caps = 0x7f0f0147;
        public static final int label = 0x7f0f0144;
        public static final int label_not_caps = 0x7f0f0145;
        public static final int medium_bold = 0x7f0f013f;
        public static final int medium_light = 0x7f0f0142;
        public static final int small_bold = 0x7f0f013e;
        public static final int small_light = 0x7f0f0141;
        public static final int tablet_dialpad = 0x7f0f015a;
        public static final int tablet_dialpad_ampm = 0x7f0f015b;
        public static final int timer_label = 0x7f0f0153;
        public static final int widget_big_bold = 0x7f0f0149;
        public static final int widget_big_thin = 0x7f0f014b;
        public static final int widget_medium_bold = 0x7f0f0140;
        public static final int widget_medium_light = 0x7f0f0143;
        public static final int Z7DeskClock = 0x7f0f0163;
        public static final int Z7DeskClockTabStyle = 0x7f0f0164;
        public static final int Z7DeskClockTabBarStyle = 0x7f0f0165;
        public static final int Z7DeskClockBarStyle = 0x7f0f0166;
        public static final int Z7DeskClockDropDownListView = 0x7f0f0167;
        public static final int Z7SettingsTheme = 0x7f0f0168;
        public static final int Z7SettingsTheme_ActionBar = 0x7f0f0169;
        public static final int Z7SettingsTheme_TextAppearance_ActionBar_Title = 0x7f0f016a;
        public static final int Z7worldtime_digital = 0x7f0f016b;
        public static final int Z7label = 0x7f0f016c;
        public static final int Z7medium_light = 0x7f0f016d;
        public static final int Z7medium_bold = 0x7f0f016e;
        public static final int countdown_alert = 0x7f0f016f;
        public static final int z7_alarm_medium_light = 0x7f0f0170;
        public static final int z7_alarm_label = 0x7f0f0171;
        public static final int z7_date_label = 0x7f0f0172;
        public static final int z7_time_big_thin = 0x7f0f0173;
        public static final int z7_time_big_thin_land = 0x7f0f0174;
        public static final int z7_btn_style = 0x7f0f0175;
        public static final int z7_btn_bar_style = 0x7f0f0176;
        public static final int z7_body = 0x7f0f0177;
    }

    /** Styleable resources; each *_ group is a set of indices into the matching R.styleable array. */
    public static final class styleable {
        public static final int[] AnalogClock = { 0x7f010024, 0x7f010025, 0x7f010026 };
        public static final int AnalogClock_jewelRadius = 0;
        public static final int AnalogClock_jewelOffset = 1;
        public static final int AnalogClock_jewelColor = 2;
        public static final int[] AnalogTime = { 0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a };
        public static final int AnalogTime_circleRadius = 0;
        public static final int AnalogTime_circleColor = 1;
        public static final int AnalogTime_hourLenth = 2;
        public static final int AnalogTime_minuteLenth = 3;
        public static final int[] DatePicker = { 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f010015 };
        @Deprecated
        public static final int DatePicker_nubia_res_startYear = 0;
        @Deprecated
        public static final int DatePicker_nubia_res_endYear = 1;
        public static final int DatePicker_nubia_res_spinnersShown = 2;
        public static final int DatePicker_nubia_res_calendarViewShown = 3;
        public static final int DatePicker_nubia_res_minDate = 4;
        public static final int DatePicker_nubia_res_maxDate = 5;
        public static final int DatePicker_nubia_res_internalLayout = 6;
        public static final int[] DrawableStates = { 0x7f01002d };
        public static final int DrawableStates_state_checked = 0;
        public static final int[] GlowPadView = { 0x010100af, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023 };
        public static final int GlowPadView_handleDrawable = 4;
        public static final int GlowPadView_outerRingDrawable = 5;
        public static final int GlowPadView_pointDrawable = 6;
        public static final int GlowPadView_targetDrawables = 1;
        public static final int GlowPadView_targetDescriptions = 2;
        public static final int GlowPadView_directionDescriptions = 3;
        public static final int GlowPadView_android_gravity = 0;
        public static final int GlowPadView_innerRadius = 7;
        public static final int GlowPadView_outerRadius = 8;
        public static final int GlowPadView_glowRadius = 9;
        public static final int GlowPadView_vibrationDuration = 10;
        public static final int GlowPadView_snapMargin = 11;
        public static final int GlowPadView_feedbackCount = 12;
        public static final int GlowPadView_alwaysTrackFinger = 13;
        public static final int[] MyListPreference = { 0x7f01002b, 0x7f01002c };
        public static final int MyListPreference_entries = 0;
        public static final int MyListPreference_entryValues = 1;
        public static final int[] NumberPicker = { 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016 };
        public static final int NumberPicker_nubia_res_solidColor = 0;
        public static final int NumberPicker_nubia_res_selectionDivider = 1;
        public static final int NumberPicker_nubia_res_selectionDividerHeight = 2;
        public static final int NumberPicker_nubia_res_selectionDividersDistance = 3;
        public static final int NumberPicker_nubia_res_internalMinHeight = 4;
        public static final int NumberPicker_nubia_res_internalMaxHeight = 5;
        public static final int NumberPicker_nubia_res_internalMinWidth = 6;
        public static final int NumberPicker_nubia_res_internalMaxWidth = 7;
        public static final int NumberPicker_nubia_res_internalLayout = 8;
        public static final int NumberPicker_nubia_res_virtualButtonPressedDrawable = 9;
        public static final int[] TextAppearance = { 0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040 };
        public static final int TextAppearance_textAllCaps = 0;
        public static final int TextAppearance_textStyle = 1;
        public static final int TextAppearance_typeface = 2;
        public static final int TextAppearance_fontFamily = 3;
        public static final int TextAppearance_textColorHighlight = 4;
        public static final int TextAppearance_textColorHint = 5;
        public static final int TextAppearance_textColorLink = 6;
        public static final int TextAppearance_textColor = 7;
        public static final int TextAppearance_textSize = 8;
        public static final int[] Theme = { 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031 };
        public static final int Theme_textColorSecondary = 0;
        public static final int Theme_textColorPrimary = 1;
        public static final int Theme_switchStyle = 2;
        public static final int Theme_textAppearance = 3;
        public static final int[] Theme_Holo_Light = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006 };
        public static final int Theme_Holo_Light_textAppearanceExtraSmall = 0;
        public static final int Theme_Holo_Light_textAppearanceExtraSpecial = 1;
        public static final int Theme_Holo_Light_nubiaTabItemWidth = 2;
        public static final int Theme_Holo_Light_nubiaTabIndicatorMarginTop = 3;
        public static final int Theme_Holo_Light_nubia_res_numberPickerStyle = 4;
        public static final int Theme_Holo_Light_nubia_res_timePickerStyle = 5;
        public static final int Theme_Holo_Light_nubia_res_datePickerStyle = 6;
        public static final int[] TimePicker = { 0x7f010015 };
        public static final int TimePicker_nubia_res_internalLayout = 0;
        public static final int[] pmSwitch = { 0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037 };
        public static final int pmSwitch_textOn = 0;
        public static final int pmSwitch_textOff = 1;
        public static final int pmSwitch_thumbTextPadding = 2;
        public static final int pmSwitch_switchTextAppearance = 3;
        public static final int pmSwitch_switchMinWidth = 4;
        public static final int pmSwitch_switchPadding = 5;
    }

    /** XML resources (app widget info, preferences, dream config, ...). */
    public static final class xml {
        public static final int digital_appwidget = 0x7f070003;
        public static final int analog_appwidget = 0x7f070002;
        public static final int settings = 0x7f070006;
        public static final int dream_info = 0x7f070004;
        public static final int dream_settings = 0x7f070005;
        public static final int addalarm_prefs = 0x7f070000;
        public static final int alarm_prefs = 0x7f070001;
    }
}
