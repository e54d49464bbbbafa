package com.chinamobile.cmecg.parser;

/**
 * 上传（旧型号）心电数据的应答：只有公共部分。
 */
public abstract class BaseParserDrug extends BaseParser {
}
