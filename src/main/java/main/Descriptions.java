// Texts of the detail panel (GameCanvas.selectDetail): texts[2i] is the heading and texts[2i + 1]
// the body of detail i.
package main;

public class Descriptions {
    public static String[] texts = {
            "移动与攻击", "方向键移动，5键或确认键攻击。连续命中敌人可以累积连击数。",
            "药品", "按*键使用生命药品，按#键使用法力药品。背包中没有药品时按键无效。",
            "特技", "按0键施放特技，每次消耗15点法力。",
            "保存进度", "按右软键打开游戏菜单，选择保存即可记录当前进度。"};
}
