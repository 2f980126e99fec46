/*
 * Parsed reply of a file upload: a success flag plus a nested ReturnValue holding the file id.
 * Read fileid only when isSuccess is true, since returnValue stays null if the reply lacked it.
 */
package com.calrefen.pinhuo.bean;

/**
 * 上传文件的回复：{success, returnValue:{fileid}}。
 */
public class FileResultBean {
	private boolean success;
	private ReturnValue returnValue;

	public boolean isSuccess() {
		return success;
	}
	public ReturnValue getReturnValue() {
		return returnValue;
	}

	public static class ReturnValue {
		private String fileid;

		public String getFileid() {
			return fileid;
		}
	}
}
