/*
 * Gets the bytes copied so far and the total size, once per chunk.
 */
package br.com.mivovia.engine.download;

public interface ProgressoListener {
	
	public void atualizaProgresso( long byteIndex, long sizeIndex );
	
}
