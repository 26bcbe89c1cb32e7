/*
 * Lazily creates and caches a single instance per type number 0 to 6, kept in static fields, so
 * all callers share the same objects. renovarGsDanfe swaps in a fresh instance for slot 4.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

public class Objetos
{	
	private static Configuracao o_conf = null;
	private static Identificacao o_iden = null;
	private static Emit o_emit = null;
	private static Prod o_prod = null;
	private static Xml_ElementosAux o_aux = null;
	private static Op_XmlAuxiliar op_aux = null;
	private static Op_XmlRetorno op_ret = null;		
	
	/**
	 * Keeps the last instance returned, so an unknown tipo returns that previous result; for
	 * example, getInstance(9) after getInstance(5) gives back the Op_XmlAuxiliar, or null if
	 * nothing has been requested yet.
	 */
	static Object obj = null;
	
	public static Object getInstance(int tipo)
	{
		switch (tipo)
		{
			case 0 :
				if(o_conf == null)
					o_conf = new Configuracao();

				obj = o_conf;
				break;
			case 1 :
				if(o_iden == null)
					o_iden = new Identificacao();
	
				obj = o_iden;
				break;
			case 2:
				if(o_emit == null)
					o_emit = new Emit();
				
				obj = o_emit;
				break;
			case 3:
				if(o_prod == null)
					o_prod = new Prod();
				
				obj = o_prod;
				break;
			case 4:
				if(o_aux == null)
					o_aux = new Xml_ElementosAux();
				
				obj = o_aux;
				break;
			case 5:
				if(op_aux == null)
					op_aux = new Op_XmlAuxiliar();
				
				obj = op_aux;
				break;
			case 6:
				if(op_ret == null)
					op_ret = new Op_XmlRetorno();
				
				obj = op_ret;
				break;
		}
		
		return obj;
	}
			
	/**
	 * After this, getInstance(4) returns the new instance, while callers still holding the old
	 * reference keep using the old one.
	 */
	public static void renovarGsDanfe()
	{
		o_aux = new Xml_ElementosAux();
		
		obj = o_aux;
	}
}
