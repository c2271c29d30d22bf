/*
 * Callback interface that receives a message as raw bytes.
 */
package com.belvanor.irb;

public interface IRBCommListener {
	public void ReceiveMessage(byte[] msg);
}
