// Text and sound tables of the game: help and about texts, loading tips, the music names and the
// names handed to Resources.
package main;

public class GameData {
    public static String helpText = "方向键或2、4、6、8键：移动，在菜单中选择\n"
            + "5键或确认键：攻击，在菜单中确定\n"
            + "0键：特技，消耗15点法力\n"
            + "*键：使用生命药品\n"
            + "#键：使用法力药品\n"
            + "左软键：系统菜单，在菜单中确定\n"
            + "右软键：游戏菜单，在菜单中返回\n"
            + "系统菜单：继续游戏，开关地图和声音，查看帮助，返回主菜单。\n"
            + "游戏菜单：人物信息、主角背包、保存进度和道具商店。背包中可以使用道具，左右键切换装备和材料。\n"
            + "装备：等级足够时可以装备，正在使用的武器不能丢弃。\n"
            + "装备合成：收集配方所需的材料，就能合成新的装备。\n"
            + "铁匠：可以合成、购买和出售物品，也可以花费金币升级装备。\n"
            + "战斗：连续命中敌人会累计连击数，两秒内没有命中则重新计算。击败敌人获得经验和金币，经验足够时升级。\n"
            + "生命耗尽时游戏失败，可以读取存档继续游戏。";
    public static String aboutText = "横版动作角色扮演游戏\n"
            + "在各个场景中与敌人战斗，获得经验和金币，购买道具，合成并升级装备，推动剧情发展。";
    // Sound names played by GameCanvas.playMusic: 0 title, 1-4 map and loop tracks, 5 and 6
    // played once.
    public static String[] music = {"menu", "bgm1", "bgm2", "bgm3", "bgm4", "se1", "se2"};
    // [0] is requested from Resources when play returns to the title.
    public static String[] resourceNames = {"menu"};
    public static int slot = 0;
    // Texts of the events: [0] a message (queueMessage), [1] the ending's text page.
    public static String[] texts = {
            "少林寺就在前方。小心，曹蛮的伏兵埋伏在山路两旁。",
            "侯杰手刃曹蛮，救出了颜夕。\n军阀混战的岁月里，他放下了少帅的身份，随悟道大师回到少林寺，从此青灯古佛，不问世事。\n\n全剧终"};

    private static String[] tips = {
            "按左软键打开系统菜单，可以开关地图和声音。",
            "按右软键打开游戏菜单，可以查看人物信息、使用道具和保存进度。",
            "按*键使用生命药品，按#键使用法力药品。",
            "收集材料后，可以在装备合成中制作新的装备。",
            "金币不足时，可以出售用不到的物品。"};

    // Loading-screen tips, shown one per map load in turn.
    public static String[] getTips() {
        return tips;
    }

    // The tables above are built when the class loads; there is nothing more to read.
    public static void load() {
    }
}
