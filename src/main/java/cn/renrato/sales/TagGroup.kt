/*
 * Describes a named, colored group of tag options, either parsed from JSON by fromJson or taken
 * from the three built-in groups that defaults() returns.
 */
package cn.renrato.sales

import org.json.JSONObject

/** 标签分组。 */
data class TagGroup(
    val id: String,
    val name: String,
    val color: String,
    val options: List<String>,
) {
    companion object {
        /**
         * A missing color falls back to #2C5481, the same color as the built-in common group. A
         * missing options array yields an empty list.
         */
        fun fromJson(row: JSONObject) = TagGroup(
            id = row.optString("id"),
            name = row.optString("name"),
            color = row.optString("color", "#2C5481"),
            options = row.optJSONArray("options")?.let { a -> List(a.length()) { a.getString(it) } }.orEmpty(),
        )

        /** 内置默认标签。 */
        fun defaults() = listOf(
            TagGroup("common", "常用客户标签", "#2C5481",
                listOf("关键决策人", "预算明确", "近期有需求", "老客转介绍", "高配合度")),
            TagGroup("industry", "行业方向", "#1F6556",
                listOf("餐饮门店", "汽修汽配", "建材五金", "生产制造", "商贸批发", "现代服务")),
            TagGroup("district", "区域快捷项", "#C89B4B",
                listOf("驿城区", "确山县", "西平县", "遂平县", "上蔡县", "平舆县")),
        )
    }
}
