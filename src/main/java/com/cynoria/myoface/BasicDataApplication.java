/*
 * Holds the fixed part tables and the selection state that the editors share, and owns the one
 * RecordHelper. onCreate fills the defaults through setDefaults before it creates and initialises
 * the helper: itemIndexsNumInit and itemIndexsColorInit for each sex, and itemIndexsNumInit2 and
 * itemIndexsColorInit2 for each pair mode and person. The live arrays itemIndexsNum and
 * itemIndexsColor are not filled here; EditorActivity.InitElement copies a default row into them
 * before use. The get_*_POS methods turn an id or colour table into a map from value to grid
 * position.
 */
package com.cynoria.myoface;

import android.app.Application;

import java.util.HashMap;

/**
 * The application object. It holds the part tables the editors build their grids from, the
 * selections of the people being edited, and the one RecordHelper of the saved records.
 * A *_PIC_SHOW table holds the grid images of a part, the *_PIC_INDEX table of the same part holds,
 * at the same positions, the element ids those cells stand for.
 */
public class BasicDataApplication extends Application {

	/**
	 * Part indexes, in the editors' tab order.
	 */
	public static final int INDEX_HAIR = 0;
	public static final int INDEX_HAIRCOLOR = 1;
	public static final int INDEX_FACE = 2;
	public static final int INDEX_SKINCOLOR = 3;
	public static final int INDEX_EYEBROWS = 4;
	public static final int INDEX_EYE = 5;
	public static final int INDEX_MOUTH = 6;
	public static final int INDEX_NOSE = 7;
	public static final int INDEX_FEATURE = 8;
	public static final int INDEX_GLASS = 9;
	public static final int INDEX_CLOTHES = 10;
	public static final int INDEX_HAT = 11;
	public static final int INDEX_LIKE = 12;
	public static final int INDEX_BACKGROUND = 13;
	public static final int INDEX_EXP = 14;
	public static final int INDEX_QIPAO = 15;
	public static final int INDEX_BIANSHEN = 16;
	/**
	 * Arrays indexed by part have LAST_INDEX + 1 slots, 17, so INDEX_BIANSHEN has a slot even in
	 * an editor that builds only 16 tabs.
	 */
	public static final int LAST_INDEX = 16;

	public Integer[] HAIR_MAN_PIC_SHOW = {R.drawable.cell_hair_m1, R.drawable.cell_hair_m2, R.drawable.cell_hair_m3};
	/**
	 * The ids in each part table share a range per part (hair 1xx, face 3xx, eye 6xx), and the
	 * female variants are offset by ten, e.g. male hair 101 and female hair 111; the editors store
	 * these ids and send them to the page.
	 */
	public Integer[] HAIR_MAN_PIC_INDEX = {101, 102, 103};
	public Integer[] HAIR_FEMALE_PIC_SHOW = {R.drawable.cell_hair_f1, R.drawable.cell_hair_f2, R.drawable.cell_hair_f3};
	public Integer[] HAIR_FEMALE_PIC_INDEX = {111, 112, 113};
	/**
	 * Colour cells are colour ids; the value stored for a cell is at its position in *_VALUE, and
	 * the "select" cell opens the colour picker.
	 */
	public Integer[] HAIRCOLOR_PIC_SHOW = {R.color.haircolor_1, R.color.haircolor_2, R.color.haircolor_3,
			R.color.haircolor_4, R.color.haircolor_select};
	/**
	 * Same length and order as HAIRCOLOR_PIC_SHOW: the cell at position 2 shows haircolor_3 and
	 * stores the string at position 2; the last entry is the marker "select", not a colour.
	 */
	public String[] HAIRCOLOR_PIC_SHOW_VALUE = {"#2b1b0e", "#e0c060", "#b03020", "#808080", "select"};
	public Integer[] FACE_PIC_SHOW = {R.drawable.cell_face1, R.drawable.cell_face2, R.drawable.cell_face3};
	public Integer[] FACE_PIC_INDEX = {301, 302, 303};
	public Integer[] SKINCOLOR_PIC_SHOW = {R.color.skincolor_1, R.color.skincolor_2, R.color.skincolor_3,
			R.color.skincolor_4, R.color.skincolor_select};
	public String[] SKINCOLOR_PIC_SHOW_VALUE = {"#f5d0b0", "#e0a878", "#a06840", "#603818", "select"};
	public Integer[] EYEBROWS_PIC_SHOW = {R.drawable.cell_eyebrows1, R.drawable.cell_eyebrows2, R.drawable.cell_eyebrows3};
	public Integer[] EYEBROWS_PIC_INDEX = {501, 502, 503};
	public Integer[] EYE_PIC_SHOW = {R.drawable.cell_eye1, R.drawable.cell_eye2, R.drawable.cell_eye3};
	public Integer[] EYE_PIC_INDEX = {601, 602, 603};
	public Integer[] MOUTH_PIC_SHOW = {R.drawable.cell_mouth1, R.drawable.cell_mouth2, R.drawable.cell_mouth3};
	public Integer[] MOUTH_PIC_INDEX = {701, 702, 703};
	public Integer[] NOSE_PIC_SHOW = {R.drawable.cell_nose1, R.drawable.cell_nose2, R.drawable.cell_nose3};
	public Integer[] NOSE_PIC_INDEX = {801, 802, 803};
	public Integer[] FEATURE_PIC_SHOW = {R.drawable.cell_feature1, R.drawable.cell_feature2, R.drawable.cell_feature3};
	public Integer[] FEATURE_PIC_INDEX = {901, 902, 903};
	public Integer[] GLASS_PIC_SHOW = {R.drawable.cell_glass1, R.drawable.cell_glass2, R.drawable.cell_glass3};
	public Integer[] GLASS_PIC_INDEX = {1001, 1002, 1003};
	/**
	 * The last two clothes of each sex are the transform costumes 1191 and 1192.
	 */
	public Integer[] CLOTHES_MAN_PIC_SHOW = {R.drawable.cell_clothes_m1, R.drawable.cell_clothes_m2,
			R.drawable.cell_clothes_m3, R.drawable.cell_costume1, R.drawable.cell_costume2};
	public Integer[] CLOTHES_MAN_PIC_INDEX = {1101, 1102, 1103, 1191, 1192};
	public Integer[] CLOTHES_FEMALE_PIC_SHOW = {R.drawable.cell_clothes_f1, R.drawable.cell_clothes_f2,
			R.drawable.cell_clothes_f3, R.drawable.cell_costume1, R.drawable.cell_costume2};
	public Integer[] CLOTHES_FEMALE_PIC_INDEX = {1111, 1112, 1113, 1191, 1192};
	public Integer[] HAT_PIC_SHOW = {R.drawable.cell_hat1, R.drawable.cell_hat2, R.drawable.cell_hat3};
	public Integer[] HAT_PIC_INDEX = {1201, 1202, 1203};
	public Integer[] LIKE_PIC_SHOW = {R.drawable.cell_like1, R.drawable.cell_like2, R.drawable.cell_like3};
	public Integer[] LIKE_PIC_INDEX = {1301, 1302, 1303};
	public Integer[] BG_PIC_SHOW = {R.drawable.cell_bg1, R.drawable.cell_bg2, R.drawable.cell_bg3};
	public Integer[] BG_PIC_INDEX = {1401, 1402, 1403};
	/**
	 * Expression 0 is the plain face, which changing eyes, brows, mouth or nose goes back to.
	 */
	public Integer[] EXP_PIC_SHOW = {R.drawable.cell_exp1, R.drawable.cell_exp2, R.drawable.cell_exp3};
	/**
	 * Because id 0 sits at position 0, get_EXP_PIC_INDEX_POS().get(0) returns 0, which
	 * EditorActivity uses to redraw the plain expression.
	 */
	public Integer[] EXP_PIC_INDEX = {0, 1501, 1502};
	/**
	 * One person's bubbles.
	 */
	public Integer[] QIPAO_PIC_SHOW = {R.drawable.cell_qipao1, R.drawable.cell_qipao2, R.drawable.cell_qipao3};
	public Integer[] QIPAO_PIC_INDEX = {50001, 50002, 50003};
	/**
	 * A pair's bubbles: cell 0 the default text, cell 1 the other shape, cell 2 (-1) custom text.
	 */
	public Integer[] QIPAO_PIC_SHOW2 = {R.drawable.cell_qipao21, R.drawable.cell_qipao22, R.drawable.cell_qipao23};
	/**
	 * -1 is a marker, not an element id; get_QIPAO_PIC_INDEX2_POS maps it to position 2 like any
	 * other value.
	 */
	public Integer[] QIPAO_PIC_INDEX2 = {50021, 50022, -1};
	/**
	 * Transforms: 0 is none. Row n of the map gives transform n's clothes, background, hobby and
	 * hat; BIANSHEN_INDEX_TMP2 keeps each person's own four while a transform is on.
	 */
	public Integer[] BIANSHEN_PIC_SHOW = {R.drawable.cell_bianshen1, R.drawable.cell_bianshen2, R.drawable.cell_bianshen3};
	public Integer[] BIANSHEN_PIC_INDEX = {0, 1, 2};
	/**
	 * For example, transform 1 maps to clothes 1191, background 1403, hobby 1303 and hat 1203,
	 * each an id from the matching *_PIC_INDEX table; row 0 is all zeros.
	 */
	public int[][] BIANSHEN_PIC_INDEX_MAP = {{0, 0, 0, 0}, {1191, 1403, 1303, 1203}, {1192, 1402, 1302, 1202}};
	/**
	 * One row per person of a pair, each holding four slots in the column order of the map; it
	 * starts zeroed.
	 */
	public int[][] BIANSHEN_INDEX_TMP2 = new int[2][4];

	public int[] ALL_PART_TABPIC = {R.drawable.tab_hair, R.drawable.tab_haircolor, R.drawable.tab_face,
			R.drawable.tab_skincolor, R.drawable.tab_eyebrows, R.drawable.tab_eye, R.drawable.tab_mouth,
			R.drawable.tab_nose, R.drawable.tab_feature, R.drawable.tab_glass, R.drawable.tab_clothes,
			R.drawable.tab_hat, R.drawable.tab_like, R.drawable.tab_bg, R.drawable.tab_exp,
			R.drawable.tab_qipao, R.drawable.tab_bianshen};
	public int[] ALL_PART_TABPIC_DOWN = {R.drawable.tab_hair_down, R.drawable.tab_haircolor_down,
			R.drawable.tab_face_down, R.drawable.tab_skincolor_down, R.drawable.tab_eyebrows_down,
			R.drawable.tab_eye_down, R.drawable.tab_mouth_down, R.drawable.tab_nose_down,
			R.drawable.tab_feature_down, R.drawable.tab_glass_down, R.drawable.tab_clothes_down,
			R.drawable.tab_hat_down, R.drawable.tab_like_down, R.drawable.tab_bg_down, R.drawable.tab_exp_down,
			R.drawable.tab_qipao_down, R.drawable.tab_bianshen_down};
	/**
	 * Assigns the same array object, so a change to an element of ALL_PART_TABPIC2 also shows in
	 * ALL_PART_TABPIC, and the same holds for the DOWN pair below.
	 */
	public int[] ALL_PART_TABPIC2 = ALL_PART_TABPIC;
	public int[] ALL_PART_TABPIC_DOWN2 = ALL_PART_TABPIC_DOWN;
	/**
	 * The page's function for each part.
	 */
	public int[] ALL_PART_JSFUN2 = {R.string.jsfun_hair, R.string.jsfun_haircolor, R.string.jsfun_face,
			R.string.jsfun_skincolor, R.string.jsfun_eyebrows, R.string.jsfun_eye, R.string.jsfun_mouth,
			R.string.jsfun_nose, R.string.jsfun_feature, R.string.jsfun_glass, R.string.jsfun_clothes,
			R.string.jsfun_hat, R.string.jsfun_like, R.string.jsfun_bg, R.string.jsfun_exp,
			R.string.jsfun_qipao, R.string.jsfun_bianshen};

	/**
	 * A pair's selections and defaults, [mode][person][part]: mode 0 a man and a woman, 1 two
	 * women, 2 two men. Only the two colour parts use the colour arrays.
	 */
	public int[][][] itemIndexsNum2 = new int[3][2][LAST_INDEX + 1];
	/**
	 * Every cell starts as null, and every cell of the int arrays as 0, until something writes it.
	 */
	public String[][][] itemIndexsColor2 = new String[3][2][LAST_INDEX + 1];
	public int[][][] itemIndexsNumInit2 = new int[3][2][LAST_INDEX + 1];
	public String[][][] itemIndexsColorInit2 = new String[3][2][LAST_INDEX + 1];
	/**
	 * One person's selections and defaults, [sex][part]: 0 male, 1 female.
	 */
	public int[][] itemIndexsNum = new int[2][LAST_INDEX + 1];
	public String[][] itemIndexsColor = new String[2][LAST_INDEX + 1];
	public int[][] itemIndexsNumInit = new int[2][LAST_INDEX + 1];
	public String[][] itemIndexsColorInit = new String[2][LAST_INDEX + 1];

	/**
	 * Stays null until onCreate runs, so getRecordHelper returns null before that.
	 */
	private RecordHelper mRecordHelper = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// The one-person defaults use the first one-person bubble, QIPAO_PIC_INDEX[0], which is
		// 50001.
		for (int sex = 0; sex < 2; sex++) {
			setDefaults(itemIndexsNumInit[sex], itemIndexsColorInit[sex], sex, QIPAO_PIC_INDEX[0]);
		}
		// Mode 0 is a man (person 1) and a woman (person 2), mode 1 two women, mode 2 two men.
		for (int mode = 0; mode < 3; mode++) {
			for (int person = 0; person < 2; person++) {
				// Worked: mode 0 gives sex 0 for person 0 and sex 1 for person 1; mode 1 gives 1
				// for both; mode 2 gives 0 for both.
				int sex = (mode == 1 || (mode == 0 && person == 1)) ? 1 : 0;
				setDefaults(itemIndexsNumInit2[mode][person], itemIndexsColorInit2[mode][person], sex,
						QIPAO_PIC_INDEX2[0]);
			}
		}
		// The helper is built only after every default table is filled, and its init runs here,
		// once, right after construction.
		mRecordHelper = new RecordHelper(this);
		mRecordHelper.init();
	}

	/**
	 * Every part takes the first entry of its table, and the hair and clothes tables are chosen by
	 * sex (0 male, anything else female); the colour slots of num and the id slots of color are
	 * never written, so they keep 0 and null. Example: sex 1 gives hair 111 and clothes 1111.
	 */
	private void setDefaults(int[] num, String[] color, int sex, int qipao) {
		num[INDEX_HAIR] = sex == 0 ? HAIR_MAN_PIC_INDEX[0] : HAIR_FEMALE_PIC_INDEX[0];
		num[INDEX_FACE] = FACE_PIC_INDEX[0];
		num[INDEX_EYEBROWS] = EYEBROWS_PIC_INDEX[0];
		num[INDEX_EYE] = EYE_PIC_INDEX[0];
		num[INDEX_MOUTH] = MOUTH_PIC_INDEX[0];
		num[INDEX_NOSE] = NOSE_PIC_INDEX[0];
		num[INDEX_FEATURE] = FEATURE_PIC_INDEX[0];
		num[INDEX_GLASS] = GLASS_PIC_INDEX[0];
		num[INDEX_CLOTHES] = sex == 0 ? CLOTHES_MAN_PIC_INDEX[0] : CLOTHES_FEMALE_PIC_INDEX[0];
		num[INDEX_HAT] = HAT_PIC_INDEX[0];
		num[INDEX_LIKE] = LIKE_PIC_INDEX[0];
		num[INDEX_BACKGROUND] = BG_PIC_INDEX[0];
		num[INDEX_EXP] = EXP_PIC_INDEX[0];
		// The bubble id is a parameter because one person and a pair draw from different bubble
		// tables.
		num[INDEX_QIPAO] = qipao;
		num[INDEX_BIANSHEN] = BIANSHEN_PIC_INDEX[0];
		// Colours are stored as the preset strings, not as resource ids, so a later match against
		// *_VALUE finds position 0.
		color[INDEX_HAIRCOLOR] = HAIRCOLOR_PIC_SHOW_VALUE[0];
		color[INDEX_SKINCOLOR] = SKINCOLOR_PIC_SHOW_VALUE[0];
	}

	public RecordHelper getRecordHelper() {
		return mRecordHelper;
	}

	/**
	 * Maps each element id of a table to its grid position.
	 */
	private static HashMap<Integer, Integer> getPosMap(Integer[] index) {
		HashMap<Integer, Integer> ret = new HashMap<Integer, Integer>();
		for (int i = 0; i < index.length; i++) {
			// A value that appears twice keeps its last position, and the map is built anew on
			// every call.
			ret.put(index[i], i);
		}
		return ret;
	}

	/**
	 * Maps each preset colour value to its grid position; the "select" cell has none.
	 */
	private static HashMap<String, Integer> getColorPosMap(String[] values) {
		HashMap<String, Integer> ret = new HashMap<String, Integer>();
		for (int i = 0; i < values.length; i++) {
			// A custom colour, such as one from the picker, is never a key, so a lookup for it
			// returns null.
			if (!values[i].equals("select")) {
				ret.put(values[i], i);
			}
		}
		return ret;
	}

	/**
	 * Each getter rebuilds its map from the current array contents on every call; a caller that
	 * needs several lookups can keep the returned map, which later array changes do not update.
	 */
	public HashMap<Integer, Integer> get_HAIR_MAN_PIC_INDEX_POS() { return getPosMap(HAIR_MAN_PIC_INDEX); }
	public HashMap<Integer, Integer> get_HAIR_FEMALE_PIC_INDEX_POS() { return getPosMap(HAIR_FEMALE_PIC_INDEX); }
	public HashMap<String, Integer> get_HAIRCOLOR_PIC_SHOW_POS() { return getColorPosMap(HAIRCOLOR_PIC_SHOW_VALUE); }
	public HashMap<Integer, Integer> get_FACE_PIC_INDEX_POS() { return getPosMap(FACE_PIC_INDEX); }
	public HashMap<String, Integer> get_SKINCOLOR_PIC_SHOW_POS() { return getColorPosMap(SKINCOLOR_PIC_SHOW_VALUE); }
	public HashMap<Integer, Integer> get_EYEBROWS_PIC_INDEX_POS() { return getPosMap(EYEBROWS_PIC_INDEX); }
	public HashMap<Integer, Integer> get_EYE_PIC_INDEX_POS() { return getPosMap(EYE_PIC_INDEX); }
	public HashMap<Integer, Integer> get_MOUTH_PIC_INDEX_POS() { return getPosMap(MOUTH_PIC_INDEX); }
	public HashMap<Integer, Integer> get_NOSE_PIC_INDEX_POS() { return getPosMap(NOSE_PIC_INDEX); }
	public HashMap<Integer, Integer> get_FEATURE_PIC_INDEX_POS() { return getPosMap(FEATURE_PIC_INDEX); }
	public HashMap<Integer, Integer> get_GLASS_PIC_INDEX_POS() { return getPosMap(GLASS_PIC_INDEX); }
	public HashMap<Integer, Integer> get_CLOTHES_MAN_PIC_INDEX_POS() { return getPosMap(CLOTHES_MAN_PIC_INDEX); }
	public HashMap<Integer, Integer> get_CLOTHES_FEMALE_PIC_INDEX_POS() { return getPosMap(CLOTHES_FEMALE_PIC_INDEX); }
	public HashMap<Integer, Integer> get_HAT_PIC_INDEX_POS() { return getPosMap(HAT_PIC_INDEX); }
	public HashMap<Integer, Integer> get_LIKE_PIC_INDEX_POS() { return getPosMap(LIKE_PIC_INDEX); }
	public HashMap<Integer, Integer> get_BG_PIC_INDEX_POS() { return getPosMap(BG_PIC_INDEX); }
	public HashMap<Integer, Integer> get_EXP_PIC_INDEX_POS() { return getPosMap(EXP_PIC_INDEX); }
	public HashMap<Integer, Integer> get_QIPAO_PIC_INDEX2_POS() { return getPosMap(QIPAO_PIC_INDEX2); }
}
