package com.lc.ibps.base.core.util;

import cn.hutool.core.util.ObjectUtil;

/**
 * 对象工具：isEmpty 对 null、空串、空集合、空 Map 和空数组为真
 */
public class BeanUtils extends ObjectUtil {
}
