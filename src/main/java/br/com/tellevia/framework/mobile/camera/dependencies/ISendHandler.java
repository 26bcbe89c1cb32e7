package br.com.tellevia.framework.mobile.camera.dependencies;

import android.os.Handler;

/**
 * Quem recebe os resultados da decodificação: devolve o Handler que os trata.
 */
public interface ISendHandler {

	/** @return o Handler da decodificação em andamento, ou null quando parada. */
	Handler getHandler();
}
