package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils {
	
	PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();
	
	
	/**
	 * Cancelar Desconto/Acrescimo em um item da NFCe persistencia
	 *
	 * @param pszNumItem número do item
	 * @param pszDescAcres Tipo de Cancelamento: “DESCONTO” ou “ACRESCIMO”
	 * @return retorno da alteracao + retorno atualização da persistencia
	 */
	public int fnCancelarDescAcresItemPersistencia(String pszNumItem, String pszDescAcres) {
		
		int iRetorno =-1;
		
		if(fnVerificarEstadoNota(64) == 1){
			
			try {
				double dbvProd = 0.00, dbvDesc = 0.00, dbvOutr = 0.00, dbvBC = 0.00;

				// An empty item number falls back to the item counter.
				if(fnTaVazio(pszNumItem)){
					pszNumItem = getContadorItens2String();
				}
				
				String pszvProd = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vProd");
				if(!fnTaVazio(pszvProd)){
					dbvProd = Double.valueOf(pszvProd);
				}
					
				
				// Any other type leaves the return value at -1 and changes nothing.
				if(pszDescAcres.equals("DESCONTO")){
					String pszvDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vDesc");
					if(!fnTaVazio(pszvDesc)){
						dbvDesc = Double.valueOf(pszvDesc);
						
						// A stored zero means there is nothing to cancel. An empty stored value is
						// not rejected, and the field is still written as 0.00.
						if(dbvDesc == 0){
							throw new TelleviaException(-21, "Nao existe desconto a ser cancelado");
						}
					}
					
					iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "vDesc", "0.00");
					
					dbvDesc=0;
					
				} else if(pszDescAcres.equals("ACRESCIMO")){
					String pszvOutr = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vOutro");
					if(!fnTaVazio(pszvOutr)){
						dbvOutr = Double.valueOf(pszvOutr);
						
						if(dbvOutr ==0){
							throw new TelleviaException(-21, "Nao existe acrescimo a ser cancelado");
						}
					}
					
					iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "vOutro", "0.00");
					
					dbvOutr=0;
				}
				
				if(iRetorno == 1){
					
					// The base is item value plus surcharge minus discount, with the cancelled
					// field counted as zero.
					dbvBC = (dbvProd + dbvOutr)- dbvDesc;	
										
					iRetorno = fnAtualizarImpostos(pszNumItem, dbvBC);
					
					if(iRetorno == 1)
						iRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia();
				}
			} catch (TelleviaException e) {
				throw e;
			}
		} else{
			// The state is queried again so its code becomes the exception code.
			iRetorno = fnVerificarEstadoNota(64);
			throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para cancelar desconto/acrescimo dos itens");
		}
			
		return iRetorno;
	}
	
	/**
	 * Lançar Desconto/Acrescimo em um item da NFCe na persistencia
	 *
	 * @param pszNumItem
	 *            Número do item a receber o acréscimo/desconto
	 * @param pszTipoDescAcres
	 *            Tipo do desconto é A ou D (acréscimo é A, desconto é D) mais o
	 *            tipo de lançamento deve ser $ (reais) ou % (porcentagem).
	 * @param pszValorDesconto
	 *            Valor do desconto/acrescimo a ser aplicado.
	 * @return retorno da alteracao + retorno atualização da persistencia
	 */
	
	public int fnLancarDescAcresItemNFCePersistencia(String pszNumItem, String pszTipoDescAcres, String pszValorDesconto) {

		int iRetorno =-1;
		
		if(fnVerificarEstadoNota(65) == 1){
		
			try {
				// The decimal separator is normalized before Double.valueOf parses the value.
				pszValorDesconto = fnTratarSeparadorDecimais(pszValorDesconto);
				
				double dbvProd = 0.00, dbvDesc = 0.00, dbvOutr = 0.00, dbvBC = 0.00;
				double dbDescAcresCalculado = 0.00;
				
				String pszvProd = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vProd");
				if(!fnTaVazio(pszvProd)){
					dbvProd = Double.valueOf(pszvProd);
				}
				
				//Captura o valor do desconto do item
				String pszvDesc = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vDesc");
				if(!fnTaVazio(pszvDesc)){
					dbvDesc = Double.valueOf(pszvDesc);
				}
				
				//Captura o valor do acrescimo do item
				String pszvOutr = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vOutro");
				if(!fnTaVazio(pszvOutr)){
					dbvOutr = Double.valueOf(pszvOutr);
				}
				
				//calcula o valor do desconto para ser aplicado nos campos do item
				if(pszTipoDescAcres.contains("$")){				
					dbDescAcresCalculado = Double.valueOf(pszValorDesconto);				
				} else if(pszTipoDescAcres.contains("%")){
					// A percentage is taken from the item value: 10% of 25.00 gives 2.50.
					dbDescAcresCalculado = dbvProd * ( Double.valueOf(pszValorDesconto)/100 );
				}
				
				
				// Both discount and surcharge must stay strictly below the item value. For
				// example, 100% on an item of 10.00 gives 10.00 and is rejected.
				if(dbDescAcresCalculado >= dbvProd){
					throw new TelleviaException(-35, "Desconto/Acrescimo nao pode ser maior que o valor do item");  
				}
				
				String pszDescAcres = "";
			
				//Aplica o desconto no campo vDesc, caso o tipo da operacao seja igual a D
				if(pszTipoDescAcres.contains("D")){
					if(dbvDesc > 0){
						throw new TelleviaException(-20, "Item ja possui desconto");
					}
					
					// Rounding to 2 places before storing keeps the stored field and the tax base
					// in agreement.
					dbvDesc = arredondarTruncar(dbDescAcresCalculado, 2);			
					pszDescAcres = fnFormatarValor("%.2f",dbvDesc);

					iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "vDesc", pszDescAcres);
					
				} else if(pszTipoDescAcres.contains("A")){ 
					// Aplica o acrescimo no campo vOutro, caso o tipo da operacao seja A
					
					if(dbvOutr > 0){
						throw new TelleviaException(-20, "Item ja possui acrescimo");
					}
					
					dbvOutr = arredondarTruncar(dbDescAcresCalculado, 2);
					pszDescAcres = fnFormatarValor("%.2f",dbvOutr);

					iRetorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "vOutro", pszDescAcres);		
				}
				
				// Persistence is saved only when the field change and the tax update both return
				// 1. Otherwise their code is returned.
				if(iRetorno == 1){
										
					// For example, an item of 10.00 with a 1.50 discount and no surcharge gives a
					// base of 8.50.
					dbvBC = (dbvProd + dbvOutr) - dbvDesc;
					
					iRetorno = fnAtualizarImpostos(pszNumItem, dbvBC);
					
					if(iRetorno == 1){
						iRetorno = objPersistenciaAuxiliar.fnAtualizarPersistencia();
					}	
				}
			} catch (TelleviaException e) {
				throw e;
			}
		} else {
			iRetorno = fnVerificarEstadoNota(65);
			throw new TelleviaException(iRetorno, "NFCe fora do estado necessario para lancar desconto/acrescimo nos itens");
		}		
		return iRetorno;
	}
	
}
