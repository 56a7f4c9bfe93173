package com.obrinor.cardoperatesdk;

public final class R {
	private R() {}
	
	public static final class string {
		
		public static final int app_name=0x7f0f0029;
		
		/**
		 * 私有的构造函数
		 */
		private string() {}
	}
}
