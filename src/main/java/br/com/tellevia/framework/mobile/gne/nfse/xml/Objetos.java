package br.com.tellevia.framework.mobile.gne.nfse.xml;

public class Objetos
{
	private static ElementosXmlAuxiliar o_aux = null;
	private static NfseAuxiliar o_nfse = null;
	private static Xml_ElementosEnvioNFSe o_envio = null;
	private static Prestador o_prest = null;
	private static EnderPrest o_ender = null;
	private static Op_XmlAuxiliar op_aux = null;

	static Object obj = null;

	/**
	 * Each code from 0 to 5 lazily creates one shared instance per type: 0 the registry elements,
	 * 1 the NFS-e values, 2 the elements of the document sent, 3 the prestador, 4 its address and
	 * 5 Op_XmlAuxiliar. Any other code returns whatever the previous call returned, or null.
	 */
	public static Object getInstance(int tipo)
	{
		switch (tipo)
		{
			case 0:
				if(o_aux == null)
					o_aux = new ElementosXmlAuxiliar();

				obj = o_aux;
				break;
			case 1:
				if(o_nfse == null)
					o_nfse = new NfseAuxiliar();

				obj = o_nfse;
				break;
			case 2:
				if(o_envio == null)
					o_envio = new Xml_ElementosEnvioNFSe();

				obj = o_envio;
				break;
			case 3:
				if(o_prest == null)
					o_prest = new Prestador();

				obj = o_prest;
				break;
			case 4:
				if(o_ender == null)
					o_ender = new EnderPrest();

				obj = o_ender;
				break;
			case 5:
				if(op_aux == null)
					op_aux = new Op_XmlAuxiliar();

				obj = op_aux;
				break;
		}

		return obj;
	}

	/**
	 * Later getInstance(2) calls return the new instance, but references already held keep the old
	 * one.
	 */
	public static void renovarGsDanfe()
	{
		o_envio = new Xml_ElementosEnvioNFSe();

		obj = o_envio;
	}
}
