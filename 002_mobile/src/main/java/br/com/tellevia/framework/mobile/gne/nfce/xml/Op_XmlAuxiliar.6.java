package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlIde;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ConfiguracaoAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.EmitAuxiliar;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Op_XmlAuxiliar {

	//Configuracao
	public static ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar) Objetos.getInstance(1);
	//nfce
	public static Aux_XmlIde o_i = (Aux_XmlIde) Objetos.getInstance(4);
	public static EmitAuxiliar o_em = (EmitAuxiliar) Objetos.getInstance(5);

	public String gerarChaveAcesso(){
		lerXmlAuxiliar();
		
		String data_semformato = new SimpleDateFormat("yy-MM").format(new Date(System.currentTimeMillis()));
		String data_formatada  = data_semformato.replace("-", ""); 
		int iNNf = 0, iSerie = 0;
		// The contingency number and series are used only when tpEmis is "9" and the configuration
		// flag is "S".
		if(o_i.getTpEmis().equals("9") && o_c.getSerieContingencia().equals("S")){
			iNNf = Integer.valueOf(o_i.getCtgNNF());
			iSerie = Integer.valueOf(o_i.getCtgSerie());
		}
		else{
			iNNf = Integer.valueOf(o_i.getnNF());
			iSerie = Integer.valueOf(o_i.getSerie());
		}
		double dbMes = 0;
		double dbcNF = 0;
		dbMes =  Double.valueOf(data_semformato.split("\\-")[1]);
		dbcNF = (dbMes+iNNf)*iNNf;
		
		// "%08.0f" pads to at least eight digits and substring keeps the first eight when the
		// product is longer. For example, month 5 and nNF 123 give (5+123)*123 = 15744, which
		// becomes "00015744".
		String pszCNF = String.format("%08.0f", dbcNF).substring(0, 8);
		
		String strChaves = o_i.getcUF() + data_formatada + o_em.getCNPJ() + o_i.getMod() + String.format("%03d", iSerie) + String.format("%09d", iNNf) + o_i.getTpEmis()+ pszCNF;		
		Utils.RegAlterarValor("IDE\\cNF", pszCNF, 1);
		
		// Check digit (modulo 11): digits weighted 2..9 from right to left
		char[] arrayChave = strChaves.toCharArray();
		// Holds one weighted product per key digit, for at most 100 digits.
		int[] arrayValoresChave = new int[100];
		int indice  = arrayChave.length -1 ;
		int j       = 0;
		int peso    = 2;
		int numeroArray = 0,respMulti = 0;
		while(indice >= 0){
			// Every key character must be a decimal digit, or Integer.valueOf throws
			// NumberFormatException.
			numeroArray = Integer.valueOf(arrayChave[indice]+"");
			respMulti = numeroArray * peso;
			arrayValoresChave[j] = respMulti;
			peso = (peso == 9) ? peso = 2 : peso + 1; 
			indice--;
			j++;
		}
		
		int soma = 0;
		for(int k=0; k < arrayChave.length; k++){
			soma += arrayValoresChave[k];
		}

		int div = soma%11;
		int resto = 11-div;
		// A remainder of 0 or 1 gives check digit 0. Otherwise the digit is 11 minus the
		// remainder, so a sum of 103 gives remainder 4 and digit 7.
		int valorfinal = (div == 0 || div == 1 ? 0 : resto);
		
		String chaveAcesso = strChaves + valorfinal;
		return chaveAcesso;
	}
	
	public void maquinaStatus(String status){
		String estadoXmlAuxiliar = o_c.getEstadoCFe();
		int idEstadoXmlAuxiliar = Integer.valueOf(estadoXmlAuxiliar);
		
		String situacao="";
		// An unknown state code leaves situacao empty in the exception message.
		switch (idEstadoXmlAuxiliar) {
			case 0:
				situacao = "CF-e em estado inativo";
				break;
			case 1:
				situacao = "CF-e aberto";
				break;
			case 2:
				situacao = "CF-e em estado de venda";
				break;
			case 3:
				situacao = "CF-e em estado de totalizacao";
				break;
			case 4:
				situacao = "CF-e em estado de pagamento";
				break;
			case 5:
				situacao = "CF-e encerrado";
				break;
			case 6:
				situacao = "CF-e em estado de cancelamento";
				break;
			default:
				break;
		}
	
		String[] statusEsperados = status.split(",");
		boolean estadoEsperado = false;
		if(statusEsperados.length > 1){
			for(int i=0;i<statusEsperados.length;i++){
				// The match is an exact string comparison with the stored state, so "02" does not
				// match "2".
				if(statusEsperados[i].equals(estadoXmlAuxiliar)){
					estadoEsperado = true; 
				}
			}
			if(!estadoEsperado)
				throw new TelleviaException("Status atual - " + situacao);
		}else{
			if(!statusEsperados[0].equals(estadoXmlAuxiliar))
			throw new TelleviaException("Status atual - " + situacao);
		}
	}
	
	public void fnAtualizaGNE(){
		try {
			Utils.bLerGNE = true;
			registrarInfoXmlAuxiliar();
			lerXmlAuxiliar();
			Utils.bLerGNE=false;
		} catch (Exception e) {
			// Any failure in registering or reading is reported with this single message.
			throw new TelleviaException("Nao foi possivel atualizar a GNE_Framework.xml");
		}
	}

}
