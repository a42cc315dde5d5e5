// Dialogue scripts: script[k] holds the lines of script k, shown by GameCanvas.showScript(k, ...).
// A line may start with the speaker's name and a full-width colon, which picks the head image;
// script 4 (the ending) has none: it is shown full screen (type 10).
package main;

public class ScriptData {
    public static String[][] script = {
            {"侯杰：这里是少林寺山下，先把拦路的敌兵打退。",
             "侯杰：按5键攻击，按*键和#键使用药品。"},
            {"净能：施主请留步，寺中近来不太平。",
             "侯杰：大师放心，我自会小心。"},
            {"曹蛮：侯杰，你逃不掉的！",
             "侯杰：那就看看谁能笑到最后。"},
            {"悟道：前路凶险，多加小心。",
             "侯杰：弟子明白。"},
            {"曹蛮倒在了血泊之中。",
             "侯杰终于救出了颜夕。"}};
}
