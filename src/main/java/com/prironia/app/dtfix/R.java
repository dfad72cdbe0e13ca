package com.prironia.app.dtfix;

public final class R {

    public static final class anim {
        public static int abajo_in = 2130771968;
        public static int abajo_out = 2130771969;
        public static int left_in = 2130771999;
        public static int left_out = 2130772000;
        public static int rigth_in = 2130772016;
        public static int rigth_out = 2130772017;
        public static int up_in = 2130772018;
        public static int up_out = 2130772019;

        private anim() {
        }
    }

    public static final class array {
        public static int ad_comodigi_descriptions = 2130903040;
        public static int ad_comodigi_titles = 2130903041;
        public static int ad_prironia_descriptions = 2130903042;
        public static int ad_prironia_titles = 2130903043;

        private array() {
        }
    }

    public static final class attr {
        public static int civ_border_color = 2130968814;
        public static int civ_border_overlay = 2130968815;
        public static int civ_border_width = 2130968816;
        public static int civ_fill_color = 2130968817;

        private attr() {
        }
    }

    public static final class color {
        public static int cardBackground = 2131099693;
        public static int chipSelectedBg = 2131099698;
        public static int chipSelectedStroke = 2131099699;
        public static int chipStrokeColor = 2131099700;
        public static int chipTextColor = 2131099701;
        public static int colorAccent = 2131099702;
        public static int colorBackground = 2131099703;
        public static int colorDivider = 2131099704;
        public static int colorLink = 2131099705;
        public static int colorOnSurface = 2131099706;
        public static int colorPrimary = 2131099707;
        public static int colorPrimaryDark = 2131099708;
        public static int colorSurface = 2131099709;
        public static int colorToolbarBg = 2131099710;
        public static int colorblack = 2131099711;
        public static int colortext = 2131099712;
        public static int commentAuthor = 2131099713;
        public static int commentMeta = 2131099714;
        public static int commentText = 2131099715;
        public static int ic_launcher_background = 2131099782;
        public static int iconTint = 2131099783;
        public static int textColorPrimary = 2131100459;
        public static int textColorSecondary = 2131100460;
        public static int textPrimary = 2131100461;
        public static int textSecondary = 2131100462;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int badge_text_size = 2131165268;
        public static int card_margin = 2131165271;
        public static int fab_margin = 2131165369;
        public static int grid_item_image_size = 2131165373;
        public static int grid_item_text_size = 2131165374;
        public static int grid_view_padding = 2131165375;
        public static int nav_header_height = 2131166002;
        public static int nav_header_vertical_spacing = 2131166003;
        public static int navigation_drawer_width = 2131166004;
        public static int size_fab = 2131166027;
        public static int textd = 2131166028;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int arrow_drop_up = 2131230841;
        public static int bg_bottom_gradient = 2131230844;
        public static int bg_bottom_sheet = 2131230845;
        public static int bg_button_round = 2131230846;
        public static int bg_chip_selected = 2131230847;
        public static int bg_chip_unselected = 2131230848;
        public static int bg_duration_badge = 2131230849;
        public static int bg_footer_gradient = 2131230850;
        public static int bg_handle_bar = 2131230851;
        public static int bg_identifier_gradient = 2131230852;
        public static int bg_listen_button = 2131230853;
        public static int bg_lyrics_gradient_overlay = 2131230854;
        public static int bg_ring_middle = 2131230855;
        public static int bg_ring_outer = 2131230856;
        public static int bg_rounded_dark = 2131230857;
        public static int bg_seg_selected = 2131230858;
        public static int bg_seg_track = 2131230859;
        public static int bg_short_badge = 2131230860;
        public static int bg_style_border_selected = 2131230861;
        public static int bg_style_border_unselected = 2131230862;
        public static int bg_style_retro = 2131230863;
        public static int bg_style_vibrant = 2131230864;
        public static int btncomprar = 2131230873;
        public static int cargando = 2131230874;
        public static int circle = 2131230875;
        public static int circle_avatar_bg = 2131230876;
        public static int circle_button_bg = 2131230877;
        public static int close_gradient = 2131230878;
        public static int compartirarc = 2131230898;
        public static int descargararc = 2131230899;
        public static int download_aao_big = 2131230905;
        public static int facebook = 2131230987;
        public static int favorito = 2131230988;
        public static int ic_brightness = 2131230993;
        public static int ic_cast = 2131230994;
        public static int ic_close = 2131230997;
        public static int ic_close_dark = 2131230998;
        public static int ic_download = 2131230999;
        public static int ic_entire_width = 2131231000;
        public static int ic_entire_width_exit = 2131231001;
        public static int ic_fullscreen = 2131231002;
        public static int ic_fullscreen_exit = 2131231003;
        public static int ic_heart = 2131231004;
        public static int ic_identify_song = 2131231005;
        public static int ic_keyboard_arrow_down = 2131231006;
        public static int ic_lyrics = 2131231008;
        public static int ic_more_horiz = 2131231012;
        public static int ic_more_vert = 2131231013;
        public static int ic_music_placeholder = 2131231018;
        public static int ic_notification = 2131231019;
        public static int ic_pause = 2131231020;
        public static int ic_payment_colorful = 2131231021;
        public static int ic_play = 2131231022;
        public static int ic_play_notif = 2131231023;
        public static int ic_popup_window = 2131231024;
        public static int ic_put_arrow = 2131231025;
        public static int ic_repeat = 2131231026;
        public static int ic_repeat_none = 2131231027;
        public static int ic_repeat_one = 2131231028;
        public static int ic_replay = 2131231029;
        public static int ic_search = 2131231030;
        public static int ic_share = 2131231032;
        public static int ic_shuffle = 2131231033;
        public static int ic_skip_next = 2131231034;
        public static int ic_skip_previous = 2131231035;
        public static int ic_star_colorful = 2131231036;
        public static int ic_stop = 2131231037;
        public static int ic_store_colorful = 2131231038;
        public static int ic_trash_colorful = 2131231039;
        public static int ic_whatsapp = 2131231040;
        public static int like = 2131231041;
        public static int logo_ = 2131231042;
        public static int musica = 2131231177;
        public static int new_logo_comodigi_t_2 = 2131231179;
        public static int new_logo_prironia_t_4 = 2131231180;
        public static int placeholder_video_elegant = 2131231193;
        public static int seekbar_progress_lyrics = 2131231195;
        public static int side_nav_bar = 2131231196;
        public static int sinconecion = 2131231197;
        public static int thumbnail = 2131231199;
        public static int video = 2131231202;
        public static int youtube = 2131231203;

        private drawable() {
        }
    }

    public static final class id {
        public static int AdsContainer = 2131361793;
        public static int Adscondo = 2131361794;
        public static int Adsconop = 2131361795;
        public static int BaseItem = 2131361798;
        public static int BaseMain = 2131361799;
        public static int DialogCon = 2131361801;
        public static int VistaMain = 2131361812;
        public static int action_download = 2131361861;
        public static int action_favorite = 2131361862;
        public static int action_lyrics = 2131361864;
        public static int action_popup = 2131361870;
        public static int action_search = 2131361871;
        public static int action_share = 2131361872;
        public static int actionsBar = 2131361875;
        public static int adContainer = 2131361877;
        public static int adContainerVideo = 2131361878;
        public static int adView = 2131361879;
        public static int aggfavorito = 2131361883;
        public static int appbar = 2131361894;
        public static int author = 2131361898;
        public static int base = 2131361904;
        public static int basef = 2131361905;
        public static int borderBlur = 2131361911;
        public static int borderRetro = 2131361912;
        public static int borderSolid = 2131361913;
        public static int borderVibrant = 2131361914;
        public static int bottom_sheet_player = 2131361916;
        public static int btnActionDownload = 2131361926;
        public static int btnActionFavorite = 2131361927;
        public static int btnActionLyrics = 2131361928;
        public static int btnActionPopup = 2131361929;
        public static int btnActionShare = 2131361930;
        public static int btnActualizar = 2131361931;
        public static int btnBack = 2131361932;
        public static int btnBackShorts = 2131361933;
        public static int btnCancelSelection = 2131361934;
        public static int btnClose = 2131361935;
        public static int btnCloseFsPanel = 2131361936;
        public static int btnCompartir = 2131361937;
        public static int btnConfirmShare = 2131361938;
        public static int btnDescargar = 2131361939;
        public static int btnDone = 2131361940;
        public static int btnExpandDescription = 2131361941;
        public static int btnFastForward = 2131361942;
        public static int btnFullscreen = 2131361943;
        public static int btnListen = 2131361944;
        public static int btnLyrics = 2131361945;
        public static int btnMore = 2131361946;
        public static int btnNext = 2131361947;
        public static int btnPlayPause = 2131361948;
        public static int btnPrev = 2131361949;
        public static int btnQuality = 2131361950;
        public static int btnRetry = 2131361951;
        public static int btnRewind = 2131361952;
        public static int btnSaveImage = 2131361953;
        public static int btnSearchYT = 2131361954;
        public static int btnShareLyrics = 2131361955;
        public static int btnShareMain = 2131361956;
        public static int btnShareMore = 2131361957;
        public static int btnShareWhatsApp = 2131361958;
        public static int btnShortMenu = 2131361959;
        public static int btnSyncMinus = 2131361960;
        public static int btnSyncPlus = 2131361961;
        public static int btnVerLetra = 2131361962;
        public static int btnVideoClose = 2131361963;
        public static int btnVideoMenu = 2131361964;
        public static int btnVideoNext = 2131361965;
        public static int btnVideoPlayPause = 2131361966;
        public static int btnVideoPrev = 2131361967;
        public static int btn_visit = 2131361968;
        public static int btn_visit_large = 2131361969;
        public static int btnm4a = 2131361970;
        public static int btnmp3 = 2131361971;
        public static int cardResult = 2131361977;
        public static int cardShort = 2131361978;
        public static int cardVideo = 2131361979;
        public static int chipAll = 2131361991;
        public static int chipGaming = 2131361992;
        public static int chipGroup = 2131361993;
        public static int chipKids = 2131361994;
        public static int chipLive = 2131361995;
        public static int chipMusic = 2131361996;
        public static int chipShorts = 2131361997;
        public static int chipSports = 2131361998;
        public static int chipsScrollView = 2131361999;
        public static int chkShowLogo = 2131362000;
        public static int chkShowThumbnail = 2131362001;
        public static int clear_fav = 2131362004;
        public static int close_image = 2131362009;
        public static int close_image_layout = 2131362010;
        public static int colorSwatchContainer = 2131362013;
        public static int contmusic = 2131362022;
        public static int controlsContainer = 2131362023;
        public static int cv = 2131362032;
        public static int cv2 = 2131362033;
        public static int descargar = 2131362042;
        public static int detailLoadingBar = 2131362048;
        public static int donid = 2131362057;
        public static int drawer_layout = 2131362066;
        public static int entire_width = 2131362081;
        public static int estrella = 2131362082;
        public static int fab_vv = 2131362136;
        public static int favoritoid = 2131362138;
        public static int fontSwatchContainer = 2131362154;
        public static int footerPlayer = 2131362155;
        public static int fsRelChannel = 2131362159;
        public static int fsRelDuration = 2131362160;
        public static int fsRelThumb = 2131362161;
        public static int fsRelTitle = 2131362162;
        public static int fullscreen = 2131362163;
        public static int fullscreenMoreCard = 2131362164;
        public static int fullscreenRelatedPanel = 2131362165;
        public static int header = 2131362176;
        public static int idfirux = 2131362187;
        public static int idmusica = 2131362188;
        public static int idvideo = 2131362189;
        public static int imageMain = 2131362194;
        public static int imagePerfil = 2131362195;
        public static int imageView = 2131362196;
        public static int imageView2 = 2131362197;
        public static int imgAlbumArt = 2131362198;
        public static int imgAlbumArtSmall = 2131362199;
        public static int imgBackgroundBlur = 2131362200;
        public static int imgCardPreview = 2131362201;
        public static int imgChannelAvatar = 2131362202;
        public static int imgCommentAvatar = 2131362203;
        public static int imgFavorite = 2131362204;
        public static int imgMic = 2131362205;
        public static int imgMoreVideosThumb = 2131362206;
        public static int imgPlayOverlay = 2131362207;
        public static int imgPlayingIndicator = 2131362208;
        public static int imgShortThumbnail = 2131362209;
        public static int imgThumbnail = 2131362210;
        public static int imgThumbnailPlaceholder = 2131362211;
        public static int img_ad_icon = 2131362212;
        public static int img_ad_large = 2131362213;
        public static int img_uno = 2131362214;
        public static int imgbasef = 2131362215;
        public static int imgicon = 2131362216;
        public static int imgsinCo = 2131362217;
        public static int it_dark_mode = 2131362225;
        public static int it_descargas = 2131362226;
        public static int it_identify_song = 2131362227;
        public static int it_pagos = 2131362228;
        public static int it_tienda = 2131362229;
        public static int layouT = 2131362235;
        public static int layout = 2131362236;
        public static int layoutError = 2131362237;
        public static int layoutLoading = 2131362238;
        public static int layout_fullscreen = 2131362239;
        public static int layoutdialog = 2131362240;
        public static int layoutvy = 2131362241;
        public static int loadingAdContainer = 2131362251;
        public static int loadingOverlay = 2131362252;
        public static int loadingProgress = 2131362253;
        public static int loadingSubText = 2131362254;
        public static int loadingText = 2131362255;
        public static int loading_container = 2131362256;
        public static int loading_progress = 2131362257;
        public static int loading_text = 2131362258;
        public static int mainScrollView = 2131362262;
        public static int mainView = 2131362263;
        public static int main_layout = 2131362264;
        public static int miniBarChannel = 2131362295;
        public static int miniBarClose = 2131362296;
        public static int miniBarPlayPause = 2131362297;
        public static int miniBarThumbnail = 2131362298;
        public static int miniBarTitle = 2131362299;
        public static int miniBtnClose = 2131362300;
        public static int miniBtnPlayPause = 2131362301;
        public static int miniChannel = 2131362302;
        public static int miniPlayerBar = 2131362303;
        public static int miniPlayerOverlay = 2131362304;
        public static int miniThumbnail = 2131362305;
        public static int miniTitle = 2131362306;
        public static int nameCuenta = 2131362338;
        public static int nav_view = 2131362339;
        public static int next_video = 2131362350;
        public static int opcioncompartir = 2131362363;
        public static int opcionversion = 2131362364;
        public static int panelBackground = 2131362383;
        public static int panelDesign = 2131362384;
        public static int panelTypography = 2131362385;
        public static int pause_play_video = 2131362394;
        public static int play_pause_btn = 2131362398;
        public static int playerBuffering = 2131362399;
        public static int playerContainer = 2131362400;
        public static int playerControlsOverlay = 2131362401;
        public static int playerSeekBar = 2131362402;
        public static int playerView = 2131362403;
        public static int player_controls = 2131362404;
        public static int player_view = 2131362405;
        public static int playimg = 2131362406;
        public static int previewBlur = 2131362414;
        public static int previous_video = 2131362415;
        public static int prgrBar = 2131362416;
        public static int progressBar = 2131362417;
        public static int put_in_search_box = 2131362420;
        public static int rbThumbLarge = 2131362423;
        public static int rbThumbMedium = 2131362424;
        public static int rbThumbSmall = 2131362425;
        public static int recyclerLyrics = 2131362427;
        public static int recyclerPlaylist = 2131362428;
        public static int recyclerView = 2131362429;
        public static int rep = 2131362431;
        public static int repeat_type = 2131362432;
        public static int rgThumbSize = 2131362435;
        public static int ringMiddle = 2131362440;
        public static int ringOuter = 2131362441;
        public static int rvComments = 2131362445;
        public static int rvFullscreenRelated = 2131362446;
        public static int rvRelated = 2131362447;
        public static int rvVideos = 2131362448;
        public static int rv_preview = 2131362449;
        public static int scrollContent = 2131362456;
        public static int seekBar = 2131362471;
        public static int seekBarVideo = 2131362472;
        public static int selectionToolbar = 2131362477;
        public static int shortBuffering = 2131362481;
        public static int shortPlayerView = 2131362482;
        public static int shortsViewPager = 2131362484;
        public static int song_icon = 2131362496;
        public static int stop_service = 2131362520;
        public static int styleBlur = 2131362522;
        public static int styleRetro = 2131362523;
        public static int styleSolid = 2131362524;
        public static int styleVibrant = 2131362525;
        public static int stylesContainer = 2131362526;
        public static int suggest = 2131362529;
        public static int swipeRefreshNative = 2131362532;
        public static int swipe_refresh = 2131362533;
        public static int tabBackground = 2131362535;
        public static int tabLayout = 2131362536;
        public static int tabTypography = 2131362538;
        public static int tabs = 2131362539;
        public static int thumbnail = 2131362570;
        public static int title = 2131362572;
        public static int toolbar = 2131362576;
        public static int txtAlbum = 2131362588;
        public static int txtAlbumName = 2131362589;
        public static int txtArtistName = 2131362590;
        public static int txtChannelName = 2131362591;
        public static int txtCommentAuthor = 2131362592;
        public static int txtCommentDate = 2131362593;
        public static int txtCommentLikes = 2131362594;
        public static int txtCommentText = 2131362595;
        public static int txtCommentsHeader = 2131362596;
        public static int txtCurrentTime = 2131362597;
        public static int txtDescription = 2131362598;
        public static int txtDuration = 2131362599;
        public static int txtEmpty = 2131362600;
        public static int txtErrorMsg = 2131362601;
        public static int txtHistoryLabel = 2131362602;
        public static int txtLyricLine = 2131362603;
        public static int txtLyricsLabel = 2131362604;
        public static int txtMeta = 2131362605;
        public static int txtSelectionCount = 2131362606;
        public static int txtShortBadge = 2131362607;
        public static int txtShortChannel = 2131362608;
        public static int txtShortTitle = 2131362609;
        public static int txtShortViews = 2131362610;
        public static int txtSize = 2131362611;
        public static int txtSongName = 2131362612;
        public static int txtSongTitle = 2131362613;
        public static int txtStatus = 2131362614;
        public static int txtSubtitle = 2131362615;
        public static int txtSyncLabel = 2131362616;
        public static int txtTimeElapsed = 2131362617;
        public static int txtTimeTotal = 2131362618;
        public static int txtTimer = 2131362619;
        public static int txtTitle = 2131362620;
        public static int txtTotalTime = 2131362621;
        public static int txtTrackArtist = 2131362622;
        public static int txtTrackDuration = 2131362623;
        public static int txtTrackTitle = 2131362624;
        public static int txtVer = 2131362625;
        public static int txtVideoMeta = 2131362626;
        public static int txtVideoTitle = 2131362627;
        public static int txt_ad_desc = 2131362628;
        public static int txt_ad_desc_large = 2131362629;
        public static int txt_ad_title = 2131362630;
        public static int txt_ad_title_large = 2131362631;
        public static int ver_letra = 2131362637;
        public static int videoPlayerRoot = 2131362639;
        public static int viewHandle = 2131362641;
        public static int viewPager = 2131362642;
        public static int view_stub = 2131362644;
        public static int view_to_hide = 2131362645;
        public static int vista_Web = 2131362653;
        public static int web_player_frame = 2131362654;
        public static int web_player_ll = 2131362655;
        public static int web_view = 2131362656;
        public static int youtube_view = 2131362668;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_download = 2131558428;
        public static int activity_downloads_gallery = 2131558429;
        public static int activity_fullscreen_web_player = 2131558430;
        public static int activity_home = 2131558431;
        public static int activity_img_welcome = 2131558432;
        public static int activity_lyrics_player = 2131558433;
        public static int activity_lyrics_share = 2131558434;
        public static int activity_main_verv = 2131558435;
        public static int activity_opciones = 2131558436;
        public static int activity_short_player = 2131558437;
        public static int activity_shorts_pager = 2131558438;
        public static int activity_song_identifier = 2131558439;
        public static int activity_version = 2131558440;
        public static int activity_video_detail = 2131558441;
        public static int activity_video_player = 2131558442;
        public static int app_bar_home = 2131558444;
        public static int content_main = 2131558447;
        public static int content_main_verv = 2131558448;
        public static int controls = 2131558449;
        public static int dialog_playlist = 2131558466;
        public static int favorito = 2131558478;
        public static int fragment_downloads_list = 2131558479;
        public static int fragment_home_native = 2131558480;
        public static int item_comment = 2131558482;
        public static int item_download = 2131558483;
        public static int item_fullscreen_related = 2131558484;
        public static int item_lyric_line = 2131558485;
        public static int item_native_ad = 2131558486;
        public static int item_playlist_track = 2131558487;
        public static int item_preview = 2131558488;
        public static int item_short_card = 2131558489;
        public static int item_video_card = 2131558490;
        public static int layout_native_square = 2131558491;
        public static int nav_header_home = 2131558551;
        public static int notification_large = 2131558554;
        public static int notification_small = 2131558557;
        public static int player_webview = 2131558569;
        public static int search_suggestion_list_item = 2131558586;
        public static int service_close = 2131558590;
        public static int service_close_background = 2131558591;
        public static int service_head = 2131558592;
        public static int web_view = 2131558594;

        private layout() {
        }
    }

    public static final class menu {
        public static int activity_home_drawer = 2131689472;
        public static int menu_main = 2131689473;
        public static int video_context_menu = 2131689474;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_foreground = 2131755009;
        public static int ic_launcher_round = 2131755010;

        private mipmap() {
        }
    }

    public static final class string {
        public static int Agregar_Favorito = 2131951616;
        public static int Comprar = 2131951617;
        public static int Favoritos = 2131951618;
        public static int Home = 2131951619;
        public static int PermisoRe = 2131951620;
        public static int Reproducir = 2131951621;
        public static int Version = 2131951622;
        public static int actualizar = 2131951650;
        public static int ad_btn_comodigi = 2131951651;
        public static int ad_btn_prironia = 2131951652;
        public static int ad_sponsored = 2131951653;
        public static int ad_store = 2131951654;
        public static int added_fav_short = 2131951655;
        public static int added_to_favorites = 2131951656;
        public static int agregado = 2131951657;
        public static int ajustes = 2131951658;
        public static int already_in_favorites = 2131951659;
        public static int app_brand_name = 2131951661;
        public static int app_name = 2131951662;
        public static int app_share_link = 2131951663;
        public static int audio_mp3_btn = 2131951665;
        public static int cant_open_file = 2131951672;
        public static int cat_all = 2131951673;
        public static int cat_gaming = 2131951674;
        public static int cat_kids = 2131951675;
        public static int cat_music = 2131951676;
        public static int cat_shorts = 2131951677;
        public static int cat_sports = 2131951678;
        public static int check_update = 2131951682;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131951684;
        public static int compartir = 2131951703;
        public static int connecting = 2131951704;
        public static int default_web_client_id = 2131951708;
        public static int descargar = 2131951709;
        public static int descargas = 2131951710;
        public static int download_complete = 2131951711;
        public static int download_completed_toast = 2131951712;
        public static int download_error = 2131951713;
        public static int download_error_toast = 2131951714;
        public static int download_started_background = 2131951715;
        public static int downloading_video_notification = 2131951716;
        public static int error_get_lyrics = 2131951718;
        public static int error_loading_short = 2131951720;
        public static int error_loading_video = 2131951721;
        public static int error_no_yt_link = 2131951739;
        public static int error_open_manager = 2131951740;
        public static int error_stream_not_found = 2131951741;
        public static int error_update = 2131951742;
        public static int exit_share_button = 2131951743;
        public static int exit_share_exit = 2131951744;
        public static int exit_share_message = 2131951745;
        public static int exit_share_title = 2131951746;
        public static int facil_rapido = 2131951803;
        public static int fcm_channel_description = 2131951807;
        public static int fcm_channel_name = 2131951808;
        public static int fcm_default_body = 2131951809;
        public static int fcm_default_title = 2131951810;
        public static int file_not_found = 2131951812;
        public static int firebase_database_url = 2131951813;
        public static int forced_update_btn = 2131951814;
        public static int forced_update_message = 2131951815;
        public static int forced_update_title = 2131951816;
        public static int gcm_defaultSenderId = 2131951817;
        public static int getting_stream = 2131951818;
        public static int google_api_key = 2131951819;
        public static int google_app_id = 2131951820;
        public static int google_crash_reporting_api_key = 2131951821;
        public static int google_storage_bucket = 2131951822;
        public static int home_loading = 2131951824;
        public static int home_no_connection = 2131951825;
        public static int home_no_results = 2131951826;
        public static int home_retry = 2131951827;
        public static int identifier_artist_placeholder = 2131951829;
        public static int identifier_error_config = 2131951830;
        public static int identifier_error_record = 2131951831;
        public static int identifier_hold_to_record = 2131951832;
        public static int identifier_identified = 2131951833;
        public static int identifier_listening = 2131951834;
        public static int identifier_mic_permission = 2131951835;
        public static int identifier_monthly_limit = 2131951836;
        public static int identifier_not_found = 2131951837;
        public static int identifier_not_found_toast = 2131951838;
        public static int identifier_recent_history = 2131951839;
        public static int identifier_searching = 2131951840;
        public static int identifier_song_identified = 2131951841;
        public static int identifier_song_name_placeholder = 2131951842;
        public static int identifier_tap_to_identify = 2131951843;
        public static int identifier_title = 2131951844;
        public static int identify_song = 2131951845;
        public static int intallerplay = 2131951846;
        public static int inviteA = 2131951847;
        public static int inviteAmigos = 2131951848;
        public static int last_version = 2131951850;
        public static int likeF = 2131951851;
        public static int limfav = 2131951852;
        public static int loading_video = 2131951853;
        public static int lyrics_label = 2131951854;
        public static int lyrics_loading = 2131951855;
        public static int lyrics_loading_sub = 2131951856;
        public static int lyrics_not_found = 2131951857;
        public static int lyrics_see_lyrics = 2131951858;
        public static int lyrics_share_download_free = 2131951859;
        public static int lyrics_share_error_image = 2131951860;
        public static int lyrics_share_image_saved = 2131951861;
        public static int lyrics_share_lines_selected_many = 2131951862;
        public static int lyrics_share_lines_selected_one = 2131951863;
        public static int lyrics_share_max_selection = 2131951864;
        public static int lyrics_share_open_in_dotube = 2131951865;
        public static int lyrics_share_save_error = 2131951866;
        public static int lyrics_share_save_failed = 2131951867;
        public static int lyrics_share_select_at_least_one = 2131951868;
        public static int lyrics_share_select_lines = 2131951869;
        public static int lyrics_share_title = 2131951870;
        public static int lyrics_share_whatsapp_not_installed = 2131951871;
        public static int lyrics_sync_label = 2131951872;
        public static int masApp = 2131951889;
        public static int menu_add_favorite = 2131951918;
        public static int menu_download = 2131951919;
        public static int menu_lyrics = 2131951920;
        public static int menu_popup = 2131951921;
        public static int menu_share = 2131951922;
        public static int musica = 2131951985;
        public static int my_downloads = 2131951986;
        public static int my_downloads_title = 2131951987;
        public static int navigation_drawer_close = 2131951991;
        public static int navigation_drawer_open = 2131951992;
        public static int new_version = 2131951993;
        public static int no_downloads = 2131951994;
        public static int no_shorts_available = 2131951995;
        public static int notcont = 2131951997;
        public static int oferta = 2131952001;
        public static int online_payments = 2131952009;
        public static int online_store = 2131952010;
        public static int open_down = 2131952011;
        public static int open_with = 2131952012;
        public static int overlay_permission_needed = 2131952013;
        public static int overlay_permission_required = 2131952014;
        public static int permisoBloqueado = 2131952020;
        public static int player_loading = 2131952021;
        public static int pocoesapcio = 2131952022;
        public static int processing_video = 2131952024;
        public static int project_id = 2131952025;
        public static int removed_from_favorites = 2131952026;
        public static int search_hint = 2131952034;
        public static int share_app_message = 2131952039;
        public static int sinads = 2131952042;
        public static int sinadsop = 2131952043;
        public static int starting_player = 2131952044;
        public static int subjectdeeplink = 2131952046;
        public static int svip = 2131952048;
        public static int tab_music = 2131952049;
        public static int tab_videos = 2131952050;
        public static int textvideo = 2131952051;
        public static int textvip = 2131952052;
        public static int toggle_dark_mode = 2131952053;
        public static int ultversion = 2131952054;
        public static int unknown_artist = 2131952055;
        public static int update_available_title = 2131952056;
        public static int update_cancel = 2131952057;
        public static int update_close_notice = 2131952058;
        public static int update_download_complete_title = 2131952059;
        public static int update_downloading_title = 2131952060;
        public static int update_error_message = 2131952061;
        public static int update_error_title = 2131952062;
        public static int update_forced_downloading = 2131952063;
        public static int update_grant_permission = 2131952064;
        public static int update_install = 2131952065;
        public static int update_keep_using = 2131952066;
        public static int update_later = 2131952067;
        public static int update_not_now = 2131952068;
        public static int update_now = 2131952069;
        public static int update_ok = 2131952070;
        public static int update_permission_message = 2131952071;
        public static int update_permission_title = 2131952072;
        public static int update_ready_to_install = 2131952073;
        public static int update_updating_title = 2131952074;
        public static int update_whats_new = 2131952075;
        public static int video_title_default = 2131952078;
        public static int visit_ad = 2131952079;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2132017163;
        public static int AppTheme2 = 2132017167;
        public static int AppThemeD = 2132017168;
        public static int AppTheme_AppBarOverlay = 2132017164;
        public static int AppTheme_NoActionBar = 2132017165;
        public static int AppTheme_PopupOverlay = 2132017166;
        public static int CustomBottomSheet = 2132017449;
        public static int CustomBottomSheetDialog = 2132017450;
        public static int NavigationDrawerStyle = 2132017503;
        public static int add_suggestion = 2132018347;
        public static int ll_suggestion = 2132018348;
        public static int text_suggestion_view = 2132018349;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] CircleImageView = {2130968814, 2130968815, 2130968816, 2130968817};
        public static int CircleImageView_civ_border_color;
        public static int CircleImageView_civ_border_overlay = 1;
        public static int CircleImageView_civ_border_width = 2;
        public static int CircleImageView_civ_fill_color = 3;

        private styleable() {
        }
    }

    public static final class xml {
        public static int file_paths = 2132148224;
        public static int remote_config_defaults = 2132148228;
        public static int searchable = 2132148229;

        private xml() {
        }
    }

    private R() {
    }
}
