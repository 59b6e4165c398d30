package com.torberel.scale.utils;

/**
 * 智慧标签打印类型
 */
public enum PrintType {


	/**
	 * no exist from system
	 */
	HLSystemTypeCustom,

	/**
	 * 流水号
	 */
	HLSystemTypeLiushui,

	/**
	 * 店铺名称
	 */
	HLSystemTypeShopName,

	/**
	 * 空格
	 */
	HLSystemTypeSpace,

	/**
	 * 日期
	 */
	HLSystemTypeDate,

	/**
	 * 导购员
	 */
	HLSystemTypeSaleName,

	/**
	 * Constants keep their declared order. Code using ordinal() or name() sees shifted values if
	 * one is inserted, removed or renamed, so new kinds belong at the end.
	 */
	HLSystemTypeShopCar,

	/**
	 * 分割线
	 */
	HLSystemTypeLine,

	HLSystemTypeZoneji,

	/**
	 * 优惠
	 */
	HLSystemTypeZoneYH,

	/**
	 * 实付金额
	 */
	HLSystemTypeZoneSF,

	/**
	 * 付款方式
	 */
	HLSystemTypePayType,

	/**
	 * 店铺电话
	 */
	HLSystemTypeShopPhone,

	/**
	 * 店铺地址
	 */
	HLSystemTypeShopAddress,

	/**
	 * 客户名称
	 */
	HLSystemTypeClientName,

	/**
	 * 客户电话
	 */
	HLSystemTypeClientPhone,

	/**
	 * 客户地址
	 */
	HLSystemTypeClientAddress,

	/**
	 * 客户备注
	 */
	HLSystemTypeClientComment,

	/**
	 * 图片
	 */
	HLSystemTypeCustomImage,

	/**
	 * 条形码
	 */
	HLSystemTypeBarcode,

	/**
	 * 二维码
	 */
	HLSystemTypeQrcode,


	/**
	 * 税率
	 */
	HLSystemTaxRate,

	/**
	 * 税额
	 */
	HLSystemTax,
	/**
	 * 合计
	 */
	HLSystemTotal

}
