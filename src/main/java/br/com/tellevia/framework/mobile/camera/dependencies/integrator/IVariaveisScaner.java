package br.com.tellevia.framework.mobile.camera.dependencies.integrator;

/**
 * Identificadores das mensagens do scanner.
 */
public interface IVariaveisScaner {

	/** Mensagem com o resultado da leitura: obj é o Intent com SCAN_RESULT e SCAN_RESULT_FORMAT. */
	int returnScanResult = 0x5CA1;
}
