/*
 * A serializable class with no fields besides its serialVersionUID.
 */
package tsou.lib.bean;

import java.io.Serializable;

/**
 * 预订时栏目要求填写的一项
 */
public class BookChannelBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
