/*
 * Gathers the app's generated Android resource ids into nested holder classes by kind (animations,
 * arrays, colours, dimensions, drawables, layouts, strings, styles and view ids), so callers write
 * AppResources.StringIds.cancel instead of R.string.cancel. Each member is a public static final
 * int assigned directly from the R field of the same name, with no lookup, logic or shared mutable
 * state. The outer class is never instantiated; every value is reached statically through its
 * holder class. Callers pass these ints to Android APIs that resolve them against the current
 * configuration, so the ids themselves hold no text, colours or sizes.
 */
package com.ibm.de.ish.photo.gui.core;

/**
 * The app's resource ids, grouped by kind; each member maps to its entry in {@link R}.
 */
public final class AppResources {

    /**
     * The private constructor stops AppResources from being instantiated outside this class. It
     * has no instance state, so every use goes through a static path such as
     * AppResources.LayoutIds.help_actv.
     */
    private AppResources() {
    }

    /** Animations. */
    public static final class AnimIds {
        /**
         * Animation ids are R.anim entries, the kind Activity.overridePendingTransition takes as
         * its enter and exit arguments. The pair passed there decides how the outgoing and
         * incoming screens move. Each field refers to R by name, so renaming or deleting the
         * matching file under res/anim removes the R field and this class no longer compiles. That
         * build failure is the only check that the two sides still agree.
         */
        public static final int activity_slide_left = R.anim.activity_slide_left;
        public static final int activity_slide_right = R.anim.activity_slide_right;
    }

    /** Arrays (string, integer and drawable arrays). */
    public static final class ArrayIds {
        /**
         * An R.array id can name a string-array, an integer-array or a typed array, and the id
         * alone does not say which. Resources.getStringArray reads a string-array and getIntArray
         * an integer-array. Drawable references go through obtainTypedArray, and the TypedArray
         * must be recycled after use. A caller has to pick the accessor that matches the XML
         * behind each id, because a mismatch does not fail at compile time.
         */
        public static final int help_actv_list_icons = R.array.help_actv_list_icons;
        public static final int help_actv_list_labels = R.array.help_actv_list_labels;
        public static final int help_actv_margin = R.array.help_actv_margin;
        public static final int help_actv_urls = R.array.help_actv_urls;
        /**
         * The element count and order of a resource array come from the XML, not from this class.
         * An index taken from a spinner position or user input should be checked against the array
         * length before use, or an out-of-range value throws ArrayIndexOutOfBoundsException.
         */
        public static final int phone_call_request_actv_day_names = R.array.phone_call_request_actv_day_names;
        /**
         * Localized copies of an array resource are chosen by the device's locale, like strings.
         * Lookups by index therefore depend on every localized copy keeping the same length and
         * element order. Reordering the entries in one language shifts every index in that
         * language only.
         */
        public static final int register_dateofbirth_months = R.array.register_dateofbirth_months;
    }

    /** Colours. */
    public static final class ColorIds {
        /**
         * These are ids, not ARGB values. Passing one straight to a method that expects a colour,
         * such as TextView.setTextColor(int), would treat the id number itself as a colour. Each
         * id must first be resolved, for example with Resources.getColor or
         * ContextCompat.getColor. An entry defined as a selector is read with a ColorStateList
         * accessor instead, so that its per-state colours are kept.
         */
        public static final int accent_color = R.color.accent_color;
        public static final int color_list_selector = R.color.color_list_selector;
        public static final int dialog_divider = R.color.dialog_divider;
        public static final int dialog_message = R.color.dialog_message;
        public static final int dialog_negative_btn_txt = R.color.dialog_negative_btn_txt;
        public static final int dialog_neutral_btn_txt = R.color.dialog_neutral_btn_txt;
        public static final int dialog_positive_btn_txt = R.color.dialog_positive_btn_txt;
        public static final int dialog_title = R.color.dialog_title;
        public static final int general_editext_hint = R.color.general_editext_hint;
        public static final int general_editext_txt = R.color.general_editext_txt;
        public static final int general_horizontal_line_delimiter_gray = R.color.general_horizontal_line_delimiter_gray;
        public static final int general_linked_words = R.color.general_linked_words;
        public static final int general_text_color = R.color.general_text_color;
        /**
         * The four refresh_color ids are separate fields, not a list. Code that needs them as a
         * sequence has to name all four itself, in the order it wants. Adding a fifth colour here
         * does nothing until that code also passes it.
         */
        public static final int refresh_color_1 = R.color.refresh_color_1;
        public static final int refresh_color_2 = R.color.refresh_color_2;
        public static final int refresh_color_3 = R.color.refresh_color_3;
        public static final int refresh_color_4 = R.color.refresh_color_4;
        public static final int register_tab_txt_active = R.color.register_tab_txt_active;
        public static final int register_tab_txt_inactive = R.color.register_tab_txt_inactive;
        public static final int submission_docs_orfan_child_bg = R.color.submission_docs_orfan_child_bg;
        public static final int submission_docs_unorfan_child_bg = R.color.submission_docs_unorfan_child_bg;
        public static final int transparent = R.color.transparent;
        public static final int white = R.color.white;
    }

    /** Dimensions. */
    public static final class Dimen {
        /**
         * Dimension ids are spread over three holders, Dimen, DimenIds and Dimens, and each id is
         * declared in only one of them. A caller must name the holder that owns the id:
         * AppResources.DimenIds.margin_20 compiles, but AppResources.Dimen.margin_20 does not. A
         * new dimension can go in any of the three, but declaring the same R.dimen name in two
         * holders would give two fields for one entry.
         */
        public static final int general_elevation = R.dimen.general_elevation;

        // Screens added with the GUI classes (main, lock, submission, register steps, history).
        public static final int camera_flash_icon_size = R.dimen.camera_flash_icon_size;
    }

    /** Dimensions. */
    public static final class DimenIds {
        /**
         * Dimension entries are stored in units such as dp or sp and converted only when read.
         * Resources.getDimension returns a float in device pixels, getDimensionPixelSize rounds
         * that to an int, and getDimensionPixelOffset truncates it. For example, an entry of 20dp
         * on a screen with density factor 2 comes back as 40 pixels, while the same id on a factor
         * 1.5 screen gives 30.
         */
        public static final int margin_20 = R.dimen.margin_20;
    }

    /** Dimensions. */
    public static final class Dimens {
        /**
         * These fields are ids, not sizes. Assigning one directly to a LayoutParams height or a
         * padding would use the id number as a pixel count, so the value must go through one of
         * the Resources dimension getters first.
         */
        public static final int empty_view_height = R.dimen.empty_view_height;
        public static final int general_horizontal_line_height = R.dimen.general_horizontal_line_height;
    }

    /** Drawables. */
    public static final class DrawableIds {
        /**
         * Drawable ids go to methods such as ImageView.setImageResource or
         * View.setBackgroundResource, or are resolved with ContextCompat.getDrawable when a
         * Drawable object is needed. The selected and unselected tab images are separate fields,
         * so code that changes a tab's look has to choose the matching field itself. The tab sets
         * are not uniform: register_tab_2 has only left and right unselected variants, and
         * register_tab_3 has only an unselected id.
         */
        public static final int btn_arrow_down = R.drawable.btn_arrow_down;
        public static final int general_editext_unselected = R.drawable.general_editext_unselected;
        public static final int general_edittext_error = R.drawable.general_edittext_error;
        public static final int history_tab_1_selected = R.drawable.history_tab_1_selected;
        public static final int history_tab_1_unselected = R.drawable.history_tab_1_unselected;
        public static final int history_tab_2_selected = R.drawable.history_tab_2_selected;
        public static final int history_tab_2_unselected = R.drawable.history_tab_2_unselected;
        public static final int ic_error = R.drawable.ic_error;
        public static final int icon_add_page_2 = R.drawable.icon_add_page_2;
        public static final int list_icon_about = R.drawable.list_icon_about;
        public static final int list_icon_about_the_app = R.drawable.list_icon_about_the_app;
        public static final int list_icon_address_change = R.drawable.list_icon_address_change;
        public static final int list_icon_app_rating = R.drawable.list_icon_app_rating;
        public static final int list_icon_callback = R.drawable.list_icon_callback;
        public static final int list_icon_change_bank_account = R.drawable.list_icon_change_bank_account;
        public static final int list_icon_contracts = R.drawable.list_icon_contracts;
        public static final int list_icon_data_protection = R.drawable.list_icon_data_protection;
        public static final int list_icon_impressum = R.drawable.list_icon_impressum;
        public static final int list_icon_messages = R.drawable.list_icon_messages;
        public static final int list_icon_newsletter = R.drawable.list_icon_newsletter;
        public static final int list_icon_oauth_data_protection = R.drawable.list_icon_oauth_data_protection;
        public static final int list_icon_password_protection = R.drawable.list_icon_password_protection;
        public static final int list_icon_support = R.drawable.list_icon_support;
        public static final int list_icon_terms_and_conditions = R.drawable.list_icon_terms_and_conditions;
        public static final int message_state_20 = R.drawable.message_state_20;
        public static final int notification_icon = R.drawable.notification_icon;
        public static final int photos_frame_border = R.drawable.photos_frame_border;
        public static final int progress_load_dialog_bg = R.drawable.progress_load_dialog_bg;
        /**
         * The four strength images are separate fields numbered 00 to 03. Code that picks one from
         * a computed level has to map each level to a field itself, for example with a switch or
         * an array of the four ids indexed 0 to 3. A level outside that range has no image here.
         */
        public static final int pwd_strength_00 = R.drawable.pwd_strength_00;
        public static final int pwd_strength_01 = R.drawable.pwd_strength_01;
        public static final int pwd_strength_02 = R.drawable.pwd_strength_02;
        public static final int pwd_strength_03 = R.drawable.pwd_strength_03;
        public static final int register_tab_1_selected = R.drawable.register_tab_1_selected;
        public static final int register_tab_1_unselected = R.drawable.register_tab_1_unselected;
        public static final int register_tab_2_selected = R.drawable.register_tab_2_selected;
        public static final int register_tab_2_unselected_left = R.drawable.register_tab_2_unselected_left;
        public static final int register_tab_2_unselected_right = R.drawable.register_tab_2_unselected_right;
        public static final int register_tab_3_unselected = R.drawable.register_tab_3_unselected;
        public static final int register_tab_selected = R.drawable.register_tab_selected;
        public static final int register_tab_unselected = R.drawable.register_tab_unselected;
        public static final int table_disclosure = R.drawable.table_disclosure;
        public static final int toolbar_share_btn_selector = R.drawable.toolbar_share_btn_selector;

        // Screens added with the GUI classes (main, lock, submission, register steps, history).
        public static final int camera_flash_off = R.drawable.camera_flash_off;
        /**
         * camera_flash_on and camera_flash_off form a pair, so a flash toggle needs both ids and
         * chooses between them by its own state. Nothing in this class records which one is
         * current.
         */
        public static final int camera_flash_on = R.drawable.camera_flash_on;
    }

    /** Strings holding escaped HTML (links), read with Html.fromHtml. */
    public static final class FormattedStringIds {
        /**
         * Resources.getString drops styling, and any tags left unescaped in the XML do not survive
         * as markup. Escaped markup stays as literal text until Html.fromHtml parses it into a
         * Spanned. A new entry here should therefore be escaped in its resource file. Its result
         * should be shown in a TextView, and links become clickable only if a LinkMovementMethod
         * is set on that view.
         */
        public static final int less = R.string.less;
        public static final int more = R.string.more;
    }

    /** Layouts. */
    public static final class LayoutIds {
        /**
         * Layout ids are passed to Activity.setContentView or LayoutInflater.inflate. The ids in
         * ViewIds can only be found in a hierarchy inflated from a layout that declares them. When
         * a row or item layout is inflated for an adapter, passing the parent with attachToRoot
         * false keeps the layout parameters from the XML without adding the view to the parent a
         * second time.
         */
        public static final int account_type_spinner_row = R.layout.account_type_spinner_row;
        public static final int base_compact_actv = R.layout.base_compact_actv;
        public static final int brief_news_actv = R.layout.brief_news_actv;
        public static final int camera_capture_actv = R.layout.camera_capture_actv;
        public static final int change_address_actv = R.layout.change_address_actv;
        public static final int change_bank_account_actv = R.layout.change_bank_account_actv;
        public static final int document_view_actv = R.layout.document_view_actv;
        public static final int expandable_list_emptyviews = R.layout.expandable_list_emptyviews;
        public static final int full_message = R.layout.full_message;
        public static final int help_actv = R.layout.help_actv;
        public static final int help_list_row = R.layout.help_list_row;
        public static final int history_screen_actv = R.layout.history_screen_actv;
        public static final int history_tabs_details = R.layout.history_tabs_details;
        public static final int licens_actv = R.layout.licens_actv;
        public static final int list_emptyviews = R.layout.list_emptyviews;
        public static final int metadata_fragment = R.layout.metadata_fragment;
        public static final int metadata_item_row = R.layout.metadata_item_row;
        public static final int my_vsnr_actv = R.layout.my_vsnr_actv;
        public static final int news_messages = R.layout.news_messages;
        /**
         * The password screen has two layouts, and the calling screen decides which one to pass to
         * setContentView. Switching to the other layout later means inflating it again. Any view
         * references taken earlier then belong to the discarded hierarchy, so every findViewById
         * lookup has to be repeated against the new content.
         */
        public static final int password_manager_actv_no_password_set = R.layout.password_manager_actv_no_password_set;
        public static final int password_manager_actv_with_password_set = R.layout.password_manager_actv_with_password_set;
        public static final int password_manager_custom_dialog = R.layout.password_manager_custom_dialog;
        public static final int phone_call_request_actv = R.layout.phone_call_request_actv;
        public static final int photo_fragment = R.layout.photo_fragment;
        public static final int register_actv = R.layout.register_actv;
        public static final int register_data_entry_date_row = R.layout.register_data_entry_date_row;
        public static final int register_data_entry_row = R.layout.register_data_entry_row;
        public static final int register_spinner_item = R.layout.register_spinner_item;
        public static final int register_step_one = R.layout.register_step_one;
        public static final int register_tab = R.layout.register_tab;
        public static final int service_actv = R.layout.service_actv;
        public static final int service_list_row = R.layout.service_list_row;
        public static final int settings_actv = R.layout.settings_actv;
        public static final int splashscreen_actv = R.layout.splashscreen_actv;
        public static final int submission_doc_child_item = R.layout.submission_doc_child_item;
        public static final int submission_doc_group_item = R.layout.submission_doc_group_item;
        public static final int submission_doc_metadata_item = R.layout.submission_doc_metadata_item;
        public static final int submission_doc_note_item = R.layout.submission_doc_note_item;
        public static final int submission_doc_photo_item = R.layout.submission_doc_photo_item;
        public static final int submission_documents_fragment = R.layout.submission_documents_fragment;
        public static final int submission_gridview_item = R.layout.submission_gridview_item;
        public static final int submission_news_fragment = R.layout.submission_news_fragment;
        public static final int submission_news_fragment_row = R.layout.submission_news_fragment_row;
        public static final int submission_photo_pager = R.layout.submission_photo_pager;
        public static final int submit_barcode_row = R.layout.submit_barcode_row;
        public static final int submit_note_row = R.layout.submit_note_row;
        public static final int submit_photo_group_row = R.layout.submit_photo_group_row;
        public static final int submit_photo_group_row_child = R.layout.submit_photo_group_row_child;
        public static final int test_email_actv = R.layout.test_email_actv;
        public static final int test_oauth_token_actv = R.layout.test_oauth_token_actv;
        public static final int web_view_utility = R.layout.web_view_utility;

        // Screens added with the GUI classes (main, lock, submission, register steps, history).
        public static final int history_row = R.layout.history_row;
        public static final int lock_screen_actv = R.layout.lock_screen_actv;
        public static final int main_screen_actv = R.layout.main_screen_actv;
        public static final int register_step_three = R.layout.register_step_three;
        public static final int register_step_two = R.layout.register_step_two;
        public static final int submission_screen_actv = R.layout.submission_screen_actv;
    }

    /** Strings. */
    public static final class StringIds {
        /**
         * String ids resolve with Context.getString or Resources.getString, which pick the
         * translation for the device's current locale, so the same id can give different text on
         * different devices. For entries with format specifiers, getString(id, args...) fills them
         * using String.format rules. Supplying too few arguments throws
         * MissingFormatArgumentException at run time rather than failing the build.
         */
        public static final int about_app = R.string.about_app;
        public static final int about_ibm_url = R.string.about_ibm_url;
        public static final int achtung = R.string.achtung;
        public static final int app_name = R.string.app_name;
        public static final int brif_news_actv_title = R.string.brif_news_actv_title;
        public static final int camera_dialog_message = R.string.camera_dialog_message;
        public static final int cancel = R.string.cancel;
        public static final int capture_dialog_message = R.string.capture_dialog_message;
        public static final int change_address_beleg_title = R.string.change_address_beleg_title;
        public static final int change_address_dialog_message = R.string.change_address_dialog_message;
        public static final int change_address_dialog_send_message = R.string.change_address_dialog_send_message;
        public static final int change_address_dialog_send_title = R.string.change_address_dialog_send_title;
        public static final int change_address_dialog_title = R.string.change_address_dialog_title;
        public static final int change_address_title = R.string.change_address_title;
        public static final int change_address_toolbar_title = R.string.change_address_toolbar_title;
        public static final int change_bank_account_current = R.string.change_bank_account_current;
        public static final int change_bank_account_mixt = R.string.change_bank_account_mixt;
        public static final int change_bank_account_services = R.string.change_bank_account_services;
        public static final int change_bank_account_title = R.string.change_bank_account_title;
        public static final int change_bank_account_toolbar_title = R.string.change_bank_account_toolbar_title;
        public static final int conformed = R.string.conformed;
        /**
         * The _url entries hold addresses as plain resource text, and this class does not check
         * them. Uri.parse accepts any string without error, so a value missing its scheme only
         * shows up as a problem when the resulting Uri is used.
         */
        public static final int data_protection_url = R.string.data_protection_url;
        public static final int document = R.string.document;
        public static final int document_with = R.string.document_with;
        public static final int documents_view_toolbar_title = R.string.documents_view_toolbar_title;
        public static final int failed_decryption_error = R.string.failed_decryption_error;
        public static final int gcm_err_1 = R.string.gcm_err_1;
        public static final int gcm_err_2 = R.string.gcm_err_2;
        public static final int help_actv_about_app_toolbar_title = R.string.help_actv_about_app_toolbar_title;
        public static final int help_actv_license_toolbar_title = R.string.help_actv_license_toolbar_title;
        public static final int help_toolbar_title = R.string.help_toolbar_title;
        public static final int history_screen_submission_details_toolbar_title = R.string.history_screen_submission_details_toolbar_title;
        public static final int history_screen_toolbar_title = R.string.history_screen_toolbar_title;
        public static final int impression_url = R.string.impression_url;
        public static final int info = R.string.info;
        public static final int input_error_count = R.string.input_error_count;
        public static final int input_error_number_character = R.string.input_error_number_character;
        public static final int loading = R.string.loading;
        public static final int mqtt_not_connected = R.string.mqtt_not_connected;
        public static final int my_vnsr_title = R.string.my_vnsr_title;
        public static final int my_vnsr_toolbar_title = R.string.my_vnsr_toolbar_title;
        public static final int news = R.string.news;
        public static final int news_full_details_screen_title = R.string.news_full_details_screen_title;
        public static final int news_full_details_screen_toolbar_title = R.string.news_full_details_screen_toolbar_title;
        public static final int newsletter_subscribe_url = R.string.newsletter_subscribe_url;
        public static final int no_internet_connection = R.string.no_internet_connection;
        public static final int note_submission_empty_memo_row_message = R.string.note_submission_empty_memo_row_message;
        public static final int note_submission_filled_memo_row_message = R.string.note_submission_filled_memo_row_message;
        public static final int note_toolbar_title = R.string.note_toolbar_title;
        public static final int nummer_label = R.string.nummer_label;
        public static final int oauth_token_test_url = R.string.oauth_token_test_url;
        public static final int ok = R.string.ok;
        public static final int one = R.string.one;
        /**
         * page and pages are two separate R.string ids, not one R.plurals entry. Nothing here
         * chooses between them by count; that choice is left to the caller rather than to
         * getQuantityString.
         */
        public static final int page = R.string.page;
        public static final int pager_screen_toolbar_title = R.string.pager_screen_toolbar_title;
        public static final int pages = R.string.pages;
        public static final int password_manager_dezactivate_psw_editText = R.string.password_manager_dezactivate_psw_editText;
        public static final int password_manager_dialog_cancel = R.string.password_manager_dialog_cancel;
        public static final int password_manager_dialog_info_activated = R.string.password_manager_dialog_info_activated;
        public static final int password_manager_dialog_info_deactivated = R.string.password_manager_dialog_info_deactivated;
        public static final int password_manager_dialog_info_pssword_changed = R.string.password_manager_dialog_info_pssword_changed;
        public static final int password_manager_dialog_not_deactivated = R.string.password_manager_dialog_not_deactivated;
        public static final int password_manager_editText_dialog_msj = R.string.password_manager_editText_dialog_msj;
        public static final int password_manager_message_dialog = R.string.password_manager_message_dialog;
        public static final int password_manager_title_dialog = R.string.password_manager_title_dialog;
        public static final int password_manager_toolbar_title = R.string.password_manager_toolbar_title;
        public static final int phone_call_request_actv_dialog_message = R.string.phone_call_request_actv_dialog_message;
        public static final int phone_call_request_actv_error = R.string.phone_call_request_actv_error;
        public static final int phone_call_request_actv_free_text = R.string.phone_call_request_actv_free_text;
        public static final int phone_call_request_actv_send_btn = R.string.phone_call_request_actv_send_btn;
        public static final int phone_call_request_actv_title = R.string.phone_call_request_actv_title;
        public static final int phone_call_request_actv_toolbar_title = R.string.phone_call_request_actv_toolbar_title;
        public static final int phone_call_request_beleg_title = R.string.phone_call_request_beleg_title;
        public static final int phone_call_request_dialog_title = R.string.phone_call_request_dialog_title;
        public static final int rate_app_title = R.string.rate_app_title;
        public static final int rate_app_url = R.string.rate_app_url;
        public static final int read_contacts_dialog_message = R.string.read_contacts_dialog_message;
        public static final int register = R.string.register;
        public static final int register_dateofbirth_day = R.string.register_dateofbirth_day;
        public static final int register_dateofbirth_month = R.string.register_dateofbirth_month;
        public static final int register_dateofbirth_year = R.string.register_dateofbirth_year;
        public static final int register_dialog_invalid_date_today = R.string.register_dialog_invalid_date_today;
        public static final int register_dialog_vsnr_text = R.string.register_dialog_vsnr_text;
        public static final int register_duplicate_error = R.string.register_duplicate_error;
        public static final int register_send = R.string.register_send;
        public static final int register_step1_overlay_body2 = R.string.register_step1_overlay_body2;
        /**
         * Each overlay body has a plain id and a with_linked_word_marked id. They are independent
         * resources, so editing the text of one leaves the other unchanged unless both resource
         * entries are edited together.
         */
        public static final int register_step1_overlay_body2_with_linked_word_marked = R.string.register_step1_overlay_body2_with_linked_word_marked;
        public static final int register_step1_overlay_body3 = R.string.register_step1_overlay_body3;
        public static final int register_step1_overlay_body3_with_linked_word_marked = R.string.register_step1_overlay_body3_with_linked_word_marked;
        public static final int register_step1_overlay_dialog_toolbar_text_linked1 = R.string.register_step1_overlay_dialog_toolbar_text_linked1;
        public static final int register_step1_overlay_dialog_toolbar_text_linked2 = R.string.register_step1_overlay_dialog_toolbar_text_linked2;
        public static final int register_step1_overlay_linked_word1 = R.string.register_step1_overlay_linked_word1;
        public static final int register_step1_overlay_linked_word2 = R.string.register_step1_overlay_linked_word2;
        public static final int register_step_one_alertdialog_button1 = R.string.register_step_one_alertdialog_button1;
        public static final int register_step_one_alertdialog_button2 = R.string.register_step_one_alertdialog_button2;
        public static final int register_step_one_alertdialog_message = R.string.register_step_one_alertdialog_message;
        public static final int register_step_one_mismatch_pass = R.string.register_step_one_mismatch_pass;
        public static final int register_step_one_special_characters_error = R.string.register_step_one_special_characters_error;
        public static final int register_step_one_wrong_pass = R.string.register_step_one_wrong_pass;
        public static final int registration_calendar_negative_btn = R.string.registration_calendar_negative_btn;
        public static final int registration_calendar_positive_btn = R.string.registration_calendar_positive_btn;
        public static final int registration_help = R.string.registration_help;
        public static final int registration_help_url = R.string.registration_help_url;
        public static final int remove = R.string.remove;
        public static final int remove_entry = R.string.remove_entry;
        public static final int request_unsent_error = R.string.request_unsent_error;
        public static final int service_actv_about_ibm = R.string.service_actv_about_ibm;
        public static final int service_actv_about_ibm_toolbar_title = R.string.service_actv_about_ibm_toolbar_title;
        public static final int service_actv_contact_and_support = R.string.service_actv_contact_and_support;
        public static final int service_actv_data_protection = R.string.service_actv_data_protection;
        public static final int service_actv_data_protection_toolbar_title = R.string.service_actv_data_protection_toolbar_title;
        public static final int service_actv_impression = R.string.service_actv_impression;
        public static final int service_actv_impression_toolbar_title = R.string.service_actv_impression_toolbar_title;
        public static final int service_actv_newsletter_subscribe = R.string.service_actv_newsletter_subscribe;
        public static final int service_actv_newsletter_subscribe_toolbar_title = R.string.service_actv_newsletter_subscribe_toolbar_title;
        public static final int service_actv_password_protection = R.string.service_actv_password_protection;
        public static final int service_actv_support_toolbar_title = R.string.service_actv_support_toolbar_title;
        public static final int service_actv_terms_of_use = R.string.service_actv_terms_of_use;
        public static final int service_actv_terms_of_use_toolbar_title = R.string.service_actv_terms_of_use_toolbar_title;
        public static final int service_toolbar_title = R.string.service_toolbar_title;
        public static final int short_message_info_type_default = R.string.short_message_info_type_default;
        public static final int subject_info_type_default = R.string.subject_info_type_default;
        public static final int submission_dialog_message = R.string.submission_dialog_message;
        public static final int submission_dialog_title = R.string.submission_dialog_title;
        public static final int support_url = R.string.support_url;
        public static final int terms_of_use_url = R.string.terms_of_use_url;
        public static final int test_email_title = R.string.test_email_title;
        public static final int test_email_toolbar_title = R.string.test_email_toolbar_title;
        public static final int test_oauth_token_title = R.string.test_oauth_token_title;
        public static final int three = R.string.three;
        public static final int two = R.string.two;
        public static final int version = R.string.version;
        public static final int version_prefix = R.string.version_prefix;
        public static final int wait_confirmation = R.string.wait_confirmation;
        public static final int write_storage_dialog_message = R.string.write_storage_dialog_message;

        // Screens added with the GUI classes (main, lock, submission, register steps, history).
        public static final int history_row_photos_uploaded = R.string.history_row_photos_uploaded;
        /**
         * The lock_screen and register_step_two messages have one id per outcome, such as a bad
         * code, an expired code or a failure. Showing the right text depends on the caller mapping
         * each outcome to its own field. An outcome without a field here has no message to show.
         */
        public static final int lock_screen_empty_password = R.string.lock_screen_empty_password;
        public static final int lock_screen_recover_bad_code = R.string.lock_screen_recover_bad_code;
        public static final int lock_screen_recover_code_expired = R.string.lock_screen_recover_code_expired;
        public static final int lock_screen_recover_code_sent = R.string.lock_screen_recover_code_sent;
        public static final int lock_screen_recover_done = R.string.lock_screen_recover_done;
        public static final int lock_screen_recover_failed = R.string.lock_screen_recover_failed;
        public static final int lock_screen_recover_locked = R.string.lock_screen_recover_locked;
        public static final int lock_screen_recover_no_data = R.string.lock_screen_recover_no_data;
        public static final int lock_screen_wrong_password = R.string.lock_screen_wrong_password;
        public static final int register_step_two_bad_code = R.string.register_step_two_bad_code;
        public static final int register_step_two_code_expired = R.string.register_step_two_code_expired;
        public static final int register_step_two_enter_code = R.string.register_step_two_enter_code;
        public static final int register_step_two_failed = R.string.register_step_two_failed;
        public static final int register_step_two_waiting = R.string.register_step_two_waiting;
        public static final int submission_note_action = R.string.submission_note_action;
        public static final int submission_toolbar_title = R.string.submission_toolbar_title;
    }

    /** Styles. */
    public static final class Style {
        /**
         * A style id is an R.style reference. It is passed where Android expects a style or theme
         * resource, such as a defStyleRes argument, Context.setTheme or
         * TextView.setTextAppearance, and is never resolved into a single value. Attributes the
         * style does not set fall back to its parent style or to the current theme.
         */
        public static final int ToolBarStyle = R.style.ToolBarStyle;
    }

    /** View ids. */
    public static final class ViewIds {
        /**
         * View ids are looked up with findViewById on an Activity or View whose hierarchy was
         * inflated from a layout that declares them. The search covers only that hierarchy and
         * returns null when the id is absent. Using an id from one layout against another
         * therefore compiles and then yields null at run time. The same id may appear in several
         * layouts, and each inflated copy holds its own view.
         */
        public static final int agb = R.id.agb;
        public static final int arrow = R.id.arrow;
        public static final int attachmentContainer = R.id.attachmentContainer;
        public static final int btn_access_url = R.id.btn_access_url;
        public static final int btn_get_token = R.id.btn_get_token;
        public static final int capture_btn = R.id.capture_btn;
        public static final int change_address_date = R.id.change_address_date;
        public static final int change_address_name = R.id.change_address_name;
        public static final int change_address_ort = R.id.change_address_ort;
        public static final int change_address_plz = R.id.change_address_plz;
        public static final int change_address_street_number = R.id.change_address_street_number;
        public static final int change_bank_account_bic = R.id.change_bank_account_bic;
        public static final int change_bank_account_bic_label = R.id.change_bank_account_bic_label;
        public static final int change_bank_account_date = R.id.change_bank_account_date;
        public static final int change_bank_account_iban = R.id.change_bank_account_iban;
        public static final int change_bank_account_owner_name = R.id.change_bank_account_owner_name;
        public static final int change_bank_account_spinner = R.id.change_bank_account_spinner;
        public static final int change_password = R.id.change_password;
        public static final int checkbox = R.id.checkbox;
        public static final int confirm_password = R.id.confirm_password;
        public static final int container = R.id.container;
        public static final int container_data = R.id.container_data;
        public static final int container_folder_metadata = R.id.container_folder_metadata;
        public static final int container_group = R.id.container_group;
        public static final int container_inputs = R.id.container_inputs;
        public static final int container_key_values = R.id.container_key_values;
        public static final int container_key_values_content = R.id.container_key_values_content;
        public static final int container_metadata = R.id.container_metadata;
        public static final int container_metadata_arrow = R.id.container_metadata_arrow;
        public static final int container_note = R.id.container_note;
        public static final int container_object = R.id.container_object;
        public static final int container_object_metadata = R.id.container_object_metadata;
        public static final int container_password = R.id.container_password;
        public static final int container_password2 = R.id.container_password2;
        public static final int container_photo_arrow = R.id.container_photo_arrow;
        public static final int container_photos = R.id.container_photos;
        public static final int container_support = R.id.container_support;
        public static final int container_support_metadata = R.id.container_support_metadata;
        public static final int customViewContainer = R.id.customViewContainer;
        public static final int date_lable = R.id.date_lable;
        public static final int divider = R.id.divider;
        public static final int ea_checkbox = R.id.ea_checkbox;
        public static final int email_input = R.id.email_input;
        public static final int emptyViewLinearLayout = R.id.emptyViewLinearLayout;
        public static final int ep_checkbox = R.id.ep_checkbox;
        public static final int et_token = R.id.et_token;
        public static final int et_url_to_access = R.id.et_url_to_access;
        public static final int expandable_list = R.id.expandable_list;
        public static final int gridView = R.id.gridView;
        public static final int group_line = R.id.group_line;
        public static final int help_item_title = R.id.help_item_title;
        public static final int help_left_icon = R.id.help_left_icon;
        public static final int here = R.id.here;
        public static final int hour_lable = R.id.hour_lable;
        public static final int iconNews = R.id.iconNews;
        public static final int image = R.id.image;
        public static final int imageView = R.id.imageView;
        public static final int indicator = R.id.indicator;
        public static final int input = R.id.input;
        public static final int key = R.id.key;
        public static final int licens = R.id.licens;
        public static final int listview = R.id.listview;
        public static final int load_container = R.id.load_container;
        public static final int long_msg_label = R.id.long_msg_label;
        public static final int lv_service = R.id.lv_service;
        public static final int message = R.id.message;
        public static final int message_indicator = R.id.message_indicator;
        public static final int news_btn = R.id.news_btn;
        public static final int no_data = R.id.no_data;
        public static final int nr = R.id.nr;
        public static final int old_password = R.id.old_password;
        public static final int pager_indicator = R.id.pager_indicator;
        public static final int parent = R.id.parent;
        public static final int parentNewsLayout = R.id.parentNewsLayout;
        public static final int password = R.id.password;
        public static final int password_manager_checkbox = R.id.password_manager_checkbox;
        public static final int password_manager_checkbox2 = R.id.password_manager_checkbox2;
        public static final int password_manager_dialog_edtx = R.id.password_manager_dialog_edtx;
        public static final int password_progress_bar = R.id.password_progress_bar;
        public static final int password_strength_text = R.id.password_strength_text;
        public static final int phone_call_request_actv_body_container = R.id.phone_call_request_actv_body_container;
        public static final int phone_call_request_actv_date_spinner = R.id.phone_call_request_actv_date_spinner;
        public static final int phone_call_request_actv_header = R.id.phone_call_request_actv_header;
        public static final int phone_call_request_actv_phone_book = R.id.phone_call_request_actv_phone_book;
        public static final int phone_call_request_actv_phone_edtxt = R.id.phone_call_request_actv_phone_edtxt;
        public static final int phone_call_request_actv_subject_edtxt = R.id.phone_call_request_actv_subject_edtxt;
        public static final int phone_call_request_actv_subject_spinner = R.id.phone_call_request_actv_subject_spinner;
        public static final int phone_call_request_actv_time_spinner = R.id.phone_call_request_actv_time_spinner;
        public static final int phone_call_request_parent = R.id.phone_call_request_parent;
        public static final int positiveButton = R.id.positiveButton;
        public static final int pull_layout = R.id.pull_layout;
        public static final int radioBtn = R.id.radioBtn;
        public static final int reSubmission_btn = R.id.reSubmission_btn;
        public static final int readDialog = R.id.readDialog;
        public static final int register_dateofbirth_input = R.id.register_dateofbirth_input;
        public static final int register_dateofbirth_placeholder = R.id.register_dateofbirth_placeholder;
        public static final int register_dateofbirth_spinner_day = R.id.register_dateofbirth_spinner_day;
        public static final int register_dateofbirth_spinner_month = R.id.register_dateofbirth_spinner_month;
        public static final int register_dateofbirth_spinner_year = R.id.register_dateofbirth_spinner_year;
        public static final int send_btn = R.id.send_btn;
        public static final int send_email_btn = R.id.send_email_btn;
        public static final int service_newsletter_count = R.id.service_newsletter_count;
        public static final int service_row_icon = R.id.service_row_icon;
        public static final int service_row_title = R.id.service_row_title;
        public static final int set_password_btn = R.id.set_password_btn;
        public static final int settings_app_version = R.id.settings_app_version;
        public static final int settings_bpb_version = R.id.settings_bpb_version;
        public static final int settings_license_container = R.id.settings_license_container;
        public static final int settings_sdk_version = R.id.settings_sdk_version;
        public static final int stub = R.id.stub;
        public static final int subject = R.id.subject;
        public static final int subject_label = R.id.subject_label;
        public static final int submit_foto_row = R.id.submit_foto_row;
        public static final int submit_scan_row = R.id.submit_scan_row;
        public static final int subtitle = R.id.subtitle;
        public static final int surfaceview = R.id.surfaceview;
        public static final int tab_1 = R.id.tab_1;
        public static final int tab_2 = R.id.tab_2;
        public static final int tab_group = R.id.tab_group;
        public static final int tab_number = R.id.tab_number;
        public static final int tab_title = R.id.tab_title;
        public static final int text_note_memo = R.id.text_note_memo;
        public static final int text_submission_doc_note_memo = R.id.text_submission_doc_note_memo;
        public static final int text_submission_note_memo = R.id.text_submission_note_memo;
        public static final int text_submission_note_title = R.id.text_submission_note_title;
        /**
         * Generic ids such as title, key, value and image can be declared by many layouts at once.
         * In a list or grid row, calling findViewById on the row's own view, not on the Activity,
         * returns the copy inside that row and not the first match elsewhere on screen.
         */
        public static final int title = R.id.title;
        public static final int title_key_values = R.id.title_key_values;
        public static final int toolbar = R.id.toolbar;
        public static final int toolbar_left_action = R.id.toolbar_left_action;
        public static final int toolbar_right_action_btn = R.id.toolbar_right_action_btn;
        public static final int toolbar_right_action_image_btn = R.id.toolbar_right_action_image_btn;
        public static final int toolbar_title = R.id.toolbar_title;
        public static final int unread_message_label = R.id.unread_message_label;
        public static final int value = R.id.value;
        public static final int version_txt = R.id.version_txt;
        public static final int viewpager = R.id.viewpager;
        public static final int vsnr_info = R.id.vsnr_info;
        public static final int vsnr_number = R.id.vsnr_number;
        public static final int web_view = R.id.web_view;

        // Screens added with the GUI classes (main, lock, submission, register steps, history).
        public static final int container_status_error = R.id.container_status_error;
        /**
         * The three container_status ids are separate views. Nothing here keeps only one of them
         * visible, so any either-or switching between them is done by the code that holds the
         * views, which must set the visibility of each one.
         */
        public static final int container_status_normal = R.id.container_status_normal;
        public static final int container_status_working = R.id.container_status_working;
        public static final int history_row_date = R.id.history_row_date;
        public static final int history_row_status = R.id.history_row_status;
        public static final int history_row_title = R.id.history_row_title;
        public static final int history_row_unread = R.id.history_row_unread;
        public static final int lock_code = R.id.lock_code;
        public static final int lock_code_container = R.id.lock_code_container;
        public static final int lock_error = R.id.lock_error;
        public static final int lock_forgot_btn = R.id.lock_forgot_btn;
        public static final int lock_login_btn = R.id.lock_login_btn;
        public static final int lock_new_password = R.id.lock_new_password;
        public static final int lock_new_password_confirm = R.id.lock_new_password_confirm;
        public static final int lock_password = R.id.lock_password;
        public static final int lock_recover_container = R.id.lock_recover_container;
        public static final int lock_recover_message = R.id.lock_recover_message;
        public static final int lock_recover_send_btn = R.id.lock_recover_send_btn;
        public static final int lock_resend_btn = R.id.lock_resend_btn;
        public static final int lock_verify_btn = R.id.lock_verify_btn;
        public static final int main_help_btn = R.id.main_help_btn;
        public static final int main_history_badge = R.id.main_history_badge;
        public static final int main_history_btn = R.id.main_history_btn;
        public static final int main_service_badge = R.id.main_service_badge;
        public static final int main_service_btn = R.id.main_service_btn;
        public static final int main_submission_btn = R.id.main_submission_btn;
        public static final int register_step_three_btn = R.id.register_step_three_btn;
        public static final int register_step_two_code = R.id.register_step_two_code;
        public static final int register_step_two_code_container = R.id.register_step_two_code_container;
        public static final int register_step_two_resend_btn = R.id.register_step_two_resend_btn;
        public static final int register_step_two_status = R.id.register_step_two_status;
        public static final int register_step_two_verify_btn = R.id.register_step_two_verify_btn;
        public static final int reupload_btn = R.id.reupload_btn;
        public static final int working_indicator = R.id.working_indicator;
    }
}
