/*
 * Holds global constants and shared tables: fonts and text metrics taken from the small system
 * font, direction step vectors, colour values, name lists and stat rows. Every field is static and
 * set when the class loads. The entities and objects arrays are left null here.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class GameData {
    static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    /**
     * The font metrics are cast to byte, so they assume small pixel sizes.
     */
    static final byte fontHeight = (byte) smallFont.getHeight();
    /**
     * Measured on a full-width CJK ideograph, so it gives the width of one Chinese character in
     * the small font.
     */
    static final byte charWidth = (byte) smallFont.charWidth('正');
    /**
     * The line advance is the font height plus a 2-pixel gap.
     */
    static final byte lineSpacing = (byte) (fontHeight + 2);
    static byte soundCount = 14;
    /**
     * dirX and dirY are indexed together: 0 steps y by -1, 1 steps x by +1, 2 steps y by +1, and 3
     * steps x by -1.
     */
    static final byte[] dirX = {0, 1, 0, -1};
    static final byte[] dirY = {-1, 0, 1, 0};
    static SkillGroup[] entities;
    static Skill[] objects;
    /**
     * Packed 0xRRGGBB values: 0xFF0000 red, 0 black, 0xFFFFFF white.
     */
    static final int[] colors = {16711680, 0, 16777215};
    static final byte[] spriteSizes = {13, 9, 14, 5, 7, 5, 5, 5, 6, 6, 9, 6, 7, 16, 12, 7, 15, 4, 10, 8, 3, 3, 9, 12, 4, 15, 11};
    /**
     * A raw Vector shared by all code through this class; it starts empty.
     */
    static Vector messages = new Vector<>();
    /**
     * Index 0 is the key prompt and index 1 is the touch-screen prompt.
     */
    static final String[] pressKeyPrompts = {"请按确定键继续", "触摸屏幕继续"};
    static final String[] characterNames = {"萧逸", "慕容云霓", "紫吟", "肖鲲", "秦无泪", "夏思思", "玄清道长", "紫心", "烈云", "神秘人", "守护兽", "？？？", "太虚阁弟子", "子清", "子山", "子舒", "子岚", "子熊", "客栈掌柜", "武器商人", "药商", "赵金", "晶晶姑娘", "水清寒", "薛思棋", "李宁儿", "郝炙焱", "南宫弦月", "长生门弟子", "慧衡宫弟子", "海苑轩弟子", "烈焰殿武士", "鲲鹏帮门徒", "万鬼宗门人", "惊风楼刺客", "老鸨", "酒鬼", "寒潭冰兽", "火焰兽", "店小二", "测天算地", "景山", "菜贩", "风月女子", "男子", "寻花男", "富商", "紫琴"};
    static final String[] monsterNames = {"剑齿猪", "汗血三狼", "汗血二狼", "汗血头狼", "剑齿猪", "寒蚕", "寒蚕", "剑齿猪", "紫心", "寒蚕"};
    /**
     * Entries are looked up by position, so the same name may appear at several indices.
     */
    static final String[] enemyNames = {"剑齿猪", "豺狼", "汗血三狼", "汗血二狼", "汗血头狼", "剑齿猪", "豺狼", "玄衣教众", "剑齿猪", "豺狼", "玄衣教众", "万鬼宗门人", "慧衡宫弟子", "慧衡宫精英", "紫心", "慧衡宫弟子", "寒蚕", "海苑轩弟子", "寒蚕", "海苑轩弟子", "寒冰兽", "绝域之狐", "烈焰殿武士", "烈焰殿坛主", "火焰兽", "绝域之狐", "烈焰殿武士", "烈焰殿坛主", "寒蚕", "海苑轩弟子", "冰魄寒蚕", "水清寒", "剑齿猪", "豺狼", "太虚阁弟子", "惊风楼刺客", "惊风楼刺客", "太虚阁弟子", "太虚阁精英", "玄清道长", "鲲鹏帮堂主", "烈焰殿坛主", "鲲鹏帮门徒", "鲲鹏帮堂主", "烈焰殿武士", "烈焰殿坛主", "玄衣教众", "肖鲲", "烈云", "毒蜂", "阴魂", "万鬼宗门人", "万鬼宗坟主", "守护兽", "毒蜂", "阴魂", "万鬼宗坟主", "万鬼宗长老", "玄衣教众", "惊风楼刺客", "慧衡宫精英", "慧衡宫精英", "慧衡宫元老", "毒蜂", "阴魂", "秦无泪", "守护兽", "阴魂", "萧逸的心魔", "水清寒", "秦无泪", "玄清道长", "冰兽之灵", "火兽之灵", "守护之灵"};
    static final String[] statusNames = {"状态正常", "力大无穷", "体魄增强", "毒气攻心", "无法攻击", "无法动弹"};
    static final String[] elementNames = {"无向性", "金", "木", "水", "火", "土"};
    /**
     * Five groups of differing length; each innermost entry is a pair of shorts.
     */
    static final short[][][] tileMap = {{{2, 0}, {3, 0}, {11, 1}, {12, 1}, {21, 2}, {22, 2}, {31, 3}, {32, 3}, {37, 4}, {38, 4}, {43, 5}, {44, 5}, {49, 6}, {50, 6}, {55, 7}, {56, 7}, {57, 7}, {84, 12}, {85, 12}, {86, 12}}, {{4, 0}, {5, 0}, {13, 1}, {14, 1}, {23, 2}, {24, 2}, {32, 3}, {33, 3}, {38, 4}, {39, 4}, {44, 5}, {45, 5}, {50, 6}, {51, 6}, {55, 7}, {56, 7}, {57, 7}, {58, 7}, {84, 12}, {85, 12}, {86, 12}}, {{6, 0}, {7, 0}, {15, 1}, {16, 1}, {25, 2}, {26, 2}, {33, 3}, {34, 3}, {39, 4}, {40, 4}, {45, 5}, {46, 5}, {51, 6}, {52, 6}, {55, 7}, {56, 7}, {57, 7}, {58, 7}, {59, 7}, {84, 12}, {85, 12}, {86, 12}}, {{75, 10}, {76, 10}, {77, 10}, {78, 10}, {79, 10}, {80, 10}, {81, 10}, {82, 10}, {87, 12}, {88, 12}, {89, 12}, {91, 14}, {93, 15}, {95, 13}, {97, 14}, {98, 13}, {101, 14}, {102, 15}, {103, 13}, {105, 16}, {107, 16}, {109, 16}, {111, 16}, {113, 16}, {130, 0}, {131, 1}, {132, 2}}, {{64, 8}, {65, 8}, {66, 8}, {67, 8}, {68, 8}, {69, 8}, {70, 8}, {71, 8}, {72, 9}, {73, 9}, {74, 9}, {83, 11}, {133, 8}, {134, 8}, {135, 8}, {136, 9}, {137, 9}}};
    /**
     * Five rows of eight shorts; the last two columns are zero in every row.
     */
    static final short[][] baseStats = {{110, 8, 6, 5, 5, 4, 0, 0}, {95, 7, 5, 4, 4, 3, 0, 0}, {80, 10, 4, 3, 6, 5, 0, 0}, {100, 8, 6, 5, 5, 3, 0, 0}, {80, 7, 4, 3, 6, 5, 0, 0}};
}
