package com.example.boss1c;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int amount_negative_text = 2131034139;
        public static int amount_positive_text = 2131034140;
        public static int balance_group_currency_bg = 2131034147;
        public static int balance_group_currency_text = 2131034148;
        public static int balance_group_org_bg = 2131034149;
        public static int balance_group_org_text = 2131034150;
        public static int balance_group_type_bg = 2131034151;
        public static int balance_group_type_text = 2131034152;
        public static int balance_row_even_bg = 2131034153;
        public static int balance_row_odd_bg = 2131034154;
        public static int balance_totals_bg = 2131034155;
        public static int balance_totals_text = 2131034156;
        public static int black = 2131034157;
        public static int boss1c_blue_accent = 2131034158;
        public static int boss1c_blue_on_primary = 2131034159;
        public static int boss1c_blue_on_secondary = 2131034160;
        public static int boss1c_blue_primary = 2131034161;
        public static int boss1c_blue_primary_dark = 2131034162;
        public static int boss1c_blue_window_background = 2131034163;
        public static int boss1c_green_accent = 2131034164;
        public static int boss1c_green_on_primary = 2131034165;
        public static int boss1c_green_on_secondary = 2131034166;
        public static int boss1c_green_primary = 2131034167;
        public static int boss1c_green_primary_dark = 2131034168;
        public static int boss1c_green_window_background = 2131034169;
        public static int boss1c_logo_deep = 2131034170;
        public static int boss1c_logo_mid = 2131034171;
        public static int boss1c_logo_orange = 2131034172;
        public static int boss1c_logo_pale = 2131034173;
        public static int chart_bank_1 = 2131034188;
        public static int chart_bank_2 = 2131034189;
        public static int chart_bank_3 = 2131034190;
        public static int chart_bank_4 = 2131034191;
        public static int chart_bank_type = 2131034192;
        public static int chart_cash_1 = 2131034193;
        public static int chart_cash_2 = 2131034194;
        public static int chart_cash_3 = 2131034195;
        public static int chart_cash_4 = 2131034196;
        public static int chart_cash_type = 2131034197;
        public static int chart_excluded_text = 2131034198;
        public static int disclaimer_bg = 2131034241;
        public static int disclaimer_text = 2131034242;
        public static int ic_launcher_background = 2131034249;
        public static int loading_badge = 2131034250;
        public static int loading_scrim = 2131034251;
        public static int loading_track = 2131034252;
        public static int onec_accent = 2131035095;
        public static int onec_primary = 2131035096;
        public static int onec_primary_dark = 2131035097;
        public static int onec_window_background = 2131035098;
        public static int report_blue_group_currency_bg = 2131035107;
        public static int report_blue_group_currency_text = 2131035108;
        public static int report_blue_group_org_bg = 2131035109;
        public static int report_blue_group_org_text = 2131035110;
        public static int report_blue_group_type_bg = 2131035111;
        public static int report_blue_group_type_text = 2131035112;
        public static int report_blue_row_odd_bg = 2131035113;
        public static int report_green_group_currency_bg = 2131035114;
        public static int report_green_group_currency_text = 2131035115;
        public static int report_green_group_org_bg = 2131035116;
        public static int report_green_group_org_text = 2131035117;
        public static int report_green_group_type_bg = 2131035118;
        public static int report_green_group_type_text = 2131035119;
        public static int report_green_row_odd_bg = 2131035120;
        public static int splash_background = 2131035127;
        public static int white = 2131035136;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int bg_loading_badge = 2131165305;
        public static int ic_balance = 2131165322;
        public static int ic_cash_flow = 2131165329;
        public static int ic_connect = 2131165332;
        public static int ic_copy = 2131165333;
        public static int ic_costs = 2131165334;
        public static int ic_debts = 2131165335;
        public static int ic_demo = 2131165336;
        public static int ic_disconnect = 2131165337;
        public static int ic_illiquid = 2131165340;
        public static int ic_income_expense = 2131165341;
        public static int ic_launcher_background = 2131165343;
        public static int ic_launcher_foreground = 2131165344;
        public static int ic_launcher_monochrome = 2131165345;
        public static int ic_management_balance = 2131165349;
        public static int ic_sales = 2131165355;
        public static int ic_scan = 2131165356;
        public static int ic_settings = 2131165358;
        public static int ic_supplier_debts = 2131165359;
        public static int ic_top_customers = 2131165360;
        public static int ic_top_products = 2131165361;
        public static int logo_boss1c = 2131165363;
        public static int splash_icon = 2131165496;
    }

    public static final class id {
        private id() {
        }

        public static int asOfView = 2131230804;
        public static int balancesButton = 2131230814;
        public static int balancesTable = 2131230815;
        public static int barChart = 2131230816;
        public static int barsLegend = 2131230818;
        public static int barsSubtitle = 2131230819;
        public static int barsTitle = 2131230820;
        public static int cashFlowButton = 2131230837;
        public static int choosePeriodButton = 2131230848;
        public static int connectButton = 2131230859;
        public static int copyStatusButton = 2131230867;
        public static int costsButton = 2131230869;
        public static int debtsButton = 2131230877;
        public static int demoBanner = 2131230883;
        public static int demoButton = 2131230884;
        public static int disclaimerView = 2131230899;
        public static int disconnectButton = 2131230900;
        public static int drawerLayout = 2131230910;
        public static int illiquidButton = 2131230970;
        public static int incomeExpenseButton = 2131230974;
        public static int loadingIndicator = 2131230994;
        public static int loadingOverlay = 2131230995;
        public static int loadingPercentText = 2131230996;
        public static int managementBalanceButton = 2131230998;
        public static int navigationDrawer = 2131231062;
        public static int pageTabs = 2131231110;
        public static int pairedGroup = 2131231111;
        public static int pieChart = 2131231122;
        public static int pieLegend = 2131231123;
        public static int pieSubtitle = 2131231124;
        public static int pieTitle = 2131231125;
        public static int reportPager = 2131231136;
        public static int resetPeriodButton = 2131231138;
        public static int resultView = 2131231139;
        public static int salesButton = 2131231148;
        public static int salesPeriodValueView = 2131231149;
        public static int scanButton = 2131231154;
        public static int settingsButton = 2131231174;
        public static int splitByOrganizationCheckBox = 2131231194;
        public static int statusView = 2131231211;
        public static int supplierDebtsButton = 2131231216;
        public static int tabBars = 2131231218;
        public static int tabPie = 2131231220;
        public static int tabTable = 2131231221;
        public static int themeBlueRadio = 2131231253;
        public static int themeGreenRadio = 2131231254;
        public static int themeOrangeRadio = 2131231255;
        public static int themeRadioGroup = 2131231256;
        public static int toolbar = 2131231262;
        public static int topCustomersButton = 2131231264;
        public static int topProductsButton = 2131231266;
        public static int totalsContainer = 2131231268;
        public static int totalsDivider = 2131231269;
        public static int unpairedGroup = 2131231285;
        public static int zxing_barcode_scanner = 2131231309;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_balance = 2131427356;
        public static int activity_grouped_report = 2131427357;
        public static int activity_main = 2131427358;
        public static int activity_pairing = 2131427359;
        public static int activity_settings = 2131427360;
        public static int qr_scanner_layout = 2131427442;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131755036;
        public static int app_tagline = 2131755037;
        public static int balances_as_of = 2131755040;
        public static int balances_button = 2131755041;
        public static int balances_empty = 2131755042;
        public static int balances_group_bank = 2131755043;
        public static int balances_group_cash = 2131755044;
        public static int balances_group_transit = 2131755045;
        public static int balances_title = 2131755046;
        public static int balances_total = 2131755047;
        public static int cash_flow_button = 2131755066;
        public static int cash_flow_inflows_empty = 2131755067;
        public static int cash_flow_outflows_empty = 2131755068;
        public static int cash_flow_section_inflows = 2131755069;
        public static int cash_flow_section_outflows = 2131755070;
        public static int cash_flow_title = 2131755071;
        public static int cash_flow_total_closing = 2131755072;
        public static int cash_flow_total_inflow = 2131755073;
        public static int cash_flow_total_opening = 2131755074;
        public static int cash_flow_total_outflow = 2131755075;
        public static int chart_empty = 2131755079;
        public static int chart_excluded = 2131755080;
        public static int chart_subtitle_currency = 2131755081;
        public static int chart_subtitle_single = 2131755082;
        public static int chart_title_bars = 2131755083;
        public static int chart_title_pie = 2131755084;
        public static int chart_unavailable = 2131755085;
        public static int connect_button = 2131755087;
        public static int copied_to_clipboard = 2131755088;
        public static int copy_error_button = 2131755089;
        public static int costs_button = 2131755090;
        public static int costs_disclaimer = 2131755091;
        public static int costs_empty = 2131755092;
        public static int costs_title = 2131755093;
        public static int debts_button = 2131755094;
        public static int debts_empty = 2131755095;
        public static int debts_group_payable = 2131755096;
        public static int debts_group_receivable = 2131755097;
        public static int debts_title = 2131755098;
        public static int demo_banner = 2131755100;
        public static int demo_button = 2131755101;
        public static int demo_relay_url = 2131755324;
        public static int disconnect_button = 2131755102;
        public static int drawer_close = 2131755103;
        public static int drawer_open = 2131755104;
        public static int illiquid_button = 2131755112;
        public static int illiquid_column_cost = 2131755113;
        public static int illiquid_group_empty = 2131755114;
        public static int illiquid_section_never_sold = 2131755115;
        public static int illiquid_section_over_year = 2131755116;
        public static int illiquid_section_six_to_twelve = 2131755117;
        public static int illiquid_title = 2131755118;
        public static int income_expense_button = 2131755119;
        public static int income_expense_column_amount = 2131755120;
        public static int income_expense_expenses_empty = 2131755121;
        public static int income_expense_income_empty = 2131755122;
        public static int income_expense_section_expenses = 2131755123;
        public static int income_expense_section_income = 2131755124;
        public static int income_expense_title = 2131755125;
        public static int income_expense_total_expenses = 2131755126;
        public static int income_expense_total_income = 2131755127;
        public static int income_expense_total_profit = 2131755128;
        public static int loading = 2131755139;
        public static int loading_percent = 2131755140;
        public static int management_balance_button = 2131755160;
        public static int management_balance_control = 2131755161;
        public static int management_balance_disabled = 2131755162;
        public static int management_balance_empty = 2131755163;
        public static int management_balance_title = 2131755164;
        public static int not_paired_message = 2131755266;
        public static int pairing_error = 2131755267;
        public static int pairing_in_progress = 2131755268;
        public static int pairing_title = 2131755269;
        public static int report_label_with_currency = 2131755275;
        public static int report_page_bars = 2131755276;
        public static int report_page_pie = 2131755277;
        public static int report_page_table = 2131755278;
        public static int request_error = 2131755279;
        public static int sales_button = 2131755280;
        public static int sales_column_profit = 2131755281;
        public static int sales_column_revenue = 2131755282;
        public static int sales_section_departments = 2131755283;
        public static int sales_section_empty = 2131755284;
        public static int sales_section_managers = 2131755285;
        public static int sales_title = 2131755286;
        public static int sales_total_profit = 2131755287;
        public static int sales_total_revenue = 2131755288;
        public static int scan_qr_button = 2131755289;
        public static int settings_button = 2131755294;
        public static int settings_sales_period_choose = 2131755295;
        public static int settings_sales_period_custom = 2131755296;
        public static int settings_sales_period_default = 2131755297;
        public static int settings_sales_period_default_demo = 2131755298;
        public static int settings_sales_period_picker_title = 2131755299;
        public static int settings_sales_period_reset = 2131755300;
        public static int settings_sales_period_title = 2131755301;
        public static int settings_split_by_organization = 2131755302;
        public static int settings_theme_blue = 2131755303;
        public static int settings_theme_green = 2131755304;
        public static int settings_theme_orange = 2131755305;
        public static int settings_theme_title = 2131755306;
        public static int settings_title = 2131755307;
        public static int supplier_debts_button = 2131755311;
        public static int supplier_debts_empty = 2131755312;
        public static int supplier_debts_group_payable = 2131755313;
        public static int supplier_debts_group_receivable = 2131755314;
        public static int supplier_debts_title = 2131755315;
        public static int top_customers_button = 2131755316;
        public static int top_customers_column_name = 2131755317;
        public static int top_customers_empty = 2131755318;
        public static int top_customers_title = 2131755319;
        public static int top_products_button = 2131755320;
        public static int top_products_column_name = 2131755321;
        public static int top_products_empty = 2131755322;
        public static int top_products_title = 2131755323;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_Boss1C = 2131821230;
        public static int Theme_Boss1C_Blue = 2131821231;
        public static int Theme_Boss1C_Blue_NoActionBar = 2131821232;
        public static int Theme_Boss1C_Green = 2131821233;
        public static int Theme_Boss1C_Green_NoActionBar = 2131821234;
        public static int Theme_Boss1C_NoActionBar = 2131821235;
        public static int Theme_Boss1C_Splash = 2131821236;
        public static int Widget_Boss1C_Button = 2131821643;
        public static int Widget_Boss1C_ChartSubtitle = 2131821644;
        public static int Widget_Boss1C_ChartTitle = 2131821645;
        public static int Widget_Boss1C_ReportButton = 2131821646;
        public static int Widget_Boss1C_ReportPageTab = 2131821647;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
    }
}
