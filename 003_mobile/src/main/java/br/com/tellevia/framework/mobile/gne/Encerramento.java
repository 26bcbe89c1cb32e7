/*
 * Closes a CF-e: checks the machine status, validates the closing text, appends it as a 40* record
 * to the persistence text and file, then sets EstadoCFe to 5.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.util.ArrayList;

class Encerramento extends Persistencia{

    
    @Override
	void gerarPersistencia(String novaLinhaPers) {
		// The file is written before the state change, so the record already exists when EstadoCFe
		// becomes 5.
		textoPersistencia = textoPersistencia + "\n40*" + novaLinhaPers;
		gerarArquivo(textoPersistencia, "Persistencia.txt");
		RegAlterarValor_NFCe("CONFIGURACAO\\EstadoCFe", "5");
	}

	@Override
	void verificaMaquina() {
		try{
			verificarMaquinStatus("4");
		} catch (TelleviaException e) {
			erro = -135;
			throw new TelleviaException("CF-e não em estado de pagamento, impossivel encerrar." + e.getMessage());
			
		}
	}
	
	@Override
	String validarParametros(String[] tag, String[] valores){
		String novoTextoPers = "";
		int tamMinimo = 0;
		int tamMaximo = 0;
		ArrayList<String> retornoValores = new ArrayList<String>();

		// Only valores[0] is checked and kept; over 5000 chars it throws, otherwise tag x with
		// value abc yields x#abc|.
		if (valores[0].length() > 5000){
			throw new TelleviaException("Parâmetro " + tag[0] + " com formato inválido");
		}else{
			retornoValores.add(valores[0]);
		}
		
		for(int i = 0 ; i < retornoValores.size() ; i++){
			novoTextoPers = novoTextoPers + tag[i] + "#" + retornoValores.get(i) + "|";
		}
		return novoTextoPers;
	}
    
}
