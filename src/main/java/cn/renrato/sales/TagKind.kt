/*
 * Names ten fixed tag categories as enum constants, in declaration order.
 */
package cn.renrato.sales

enum class TagKind { MANAGE, DANGER, WECHAT_OK, WECHAT_WAIT, GRADE, DISTRICT, CALL_OK, CALL_OTHER, BIZ, STAGE }
