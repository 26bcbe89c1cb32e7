package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;

/**
 * Classe derivada de persistencia. Estrutura e função referente a classe Vende.<br/>
 *
 */
class VendeItem extends Persistencia 
{
	
	/**
	 * Esta função serve para salvar uma nova persistência caso exista um novo item.</br>
	 * Caso tenha existido configuração de imposto ela será concatenada a nova persistência
	 * valores: 
	 * <ul>
	 * <li> bImpostoICMS</li>
	 * <li> pszImpostoICMS</li>
	 * <li> bImpostoPIS</li>
	 * <li> pszImpostoPIS</li>
	 * <li> bImpostoCOFINS</li>
	 * <li> pszImpostoCOFINS</li>
	 * <li> bLeiImposto</li>
	 * <li> pszLeiImposto</li>
	 * <li> bConfiguracaoCombistivel</li>
	 * <li> pszConfiguracaoCombustivel</li>
	 * </ul>
	 * <B>Observação: desde que estas configurações tenham sido marcadas</B>
	 * <br/>Ao final, todas estas flags de impostos específicos são resetados para que uma próxima bateria comece do zero.</br>
	 * @param novaLinhaPers Linha <B>atualizada</B> a qual será concatenada a anterior e armazenada 
	 */
	@Override
	public String gerarPersistencia(String novaLinhaPers) 
	{
		// The counter is incremented before the line is built, so the prefix carries the new item
		// number.
		fnIncrementarContadorItens();

		textoPersistencia = "1" +getContadorItens2String() + D_ASTERISCO  + novaLinhaPers;
		
		// Tax fragments are appended in a fixed order, COFINS, ICMS, PIS, law, fuel, whatever
		// order they were configured in.
		if(bImpostoCOFINS)
			textoPersistencia += pszImpostoCOFINS;
		
		if(bImpostoICMS)
			textoPersistencia += pszImpostoICMS;
		
		if(bImpostoPIS)
			textoPersistencia += pszImpostoPIS;
		
		if(bLeiImposto)
			textoPersistencia += pszLeiImposto;
		
		if(bConfiguracaoCombistivel)
			textoPersistencia += pszConfiguracaoCombustivel;
		
		// CRLF is added after the fragments so they stay on the same line as the item.
		textoPersistencia += "\r\n";
		
		gerarArquivo(textoPersistencia,"Persistencia.txt");
		
		/*
		 * APÓS utilizar os parâmetros externos,
		 * Coloque o valor correspondente aos mesmos para 'false' ou 'sem valor'
		 * para que uma nova bateria se inicie,  
		 */
		bConfiguracaoCombistivel		= false;
		// The flags and texts are cleared only after the write, so the next item starts with no
		// taxes. If the write throws, they remain set.
		bImpostoCOFINS					= false;
		bImpostoICMS					= false;
		bImpostoPIS						= false;
		bLeiImposto						= false;
		
		pszConfiguracaoCombustivel		= "";
		pszImpostoCOFINS				= "";
		pszImpostoICMS					= "";
		pszImpostoPIS					= "";
		pszLeiImposto					= "";
		
		persistenciaMemoria_flag = true;
		erro = 1;
		
		return textoPersistencia;
	}

	@Override
	public void verificaMaquina() 
	{
		try
		{
			// Selling is allowed only in states 1 and 2.
			verificarMaquinStatus("1,2", 1);
		}
		catch(TelleviaException e)
		{
			erro = 132;
			throw new TelleviaException("CF-e não em estado de venda ou CF-e não aberto."+e.getMessage());
		}
	}
}
