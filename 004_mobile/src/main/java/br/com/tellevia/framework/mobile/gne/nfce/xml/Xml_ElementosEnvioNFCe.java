/*
 * Builds the JDOM tree of an NFC-e document (the NFe root and its infNFe child) in stages, each
 * public method appending one group of elements in the order it is called. vincularIdeEmit or
 * vincularIdeEmitContingencia fills identification and issuer data from helper objects fetched
 * from Objetos and returns the invoice number written. vincularDest or vincularDestContingencia
 * adds the optional recipient, and vincularDet runs once per sale line, adding a det item with its
 * tax groups and adding into running totals kept in fields. vincularTotal turns those totals into
 * the total group and vnfTotal and attaches the transp element that vincularTransp fills;
 * vincularPagamento checks each payment against vnfTotal and vincularEncerramento closes with
 * additional information.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlIde;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * Instance state is the partly built tree plus the accumulators; nothing resets the totals or
 * detaches elements, so each invoice needs a new instance.
 */
public class Xml_ElementosEnvioNFCe {

	/**
	 * Every element, including the root once an ide method sets it, uses this namespace, so
	 * children share the root's default namespace and need no declaration of their own.
	 */
	Namespace XSI_NAMESPACE = org.jdom2.Namespace.getNamespace("http://www.portalfiscal.inf.br/nfe");
	/**
	 * Created without a namespace; both ide methods assign XSI_NAMESPACE before attaching infNFe.
	 * It is public so callers can take the finished root.
	 */
	public Element		 NFe			 = new Element("NFe");
	/**
	 * Every group is appended to this element at call time, so the XML order of ide, emit, dest,
	 * det, total, transp, pag and infAdic is the order in which the methods are called.
	 */
	public Element		 infNFe			 = new Element("infNFe", XSI_NAMESPACE);
	/**
	 * The ide and emit elements are fields because both ide methods attach the same set. JDOM
	 * rejects adding an element that already has a parent, so only one of those methods may run,
	 * and only once per instance.
	 */
	Element				 ide			 = new Element("ide", XSI_NAMESPACE);
	Element				 cUF			 = new Element("cUF", XSI_NAMESPACE);
	Element				 cNF			 = new Element("cNF", XSI_NAMESPACE);
	Element				 natOp			 = new Element("natOp", XSI_NAMESPACE);
	Element				 indPag			 = new Element("indPag", XSI_NAMESPACE);
	Element				 mod			 = new Element("mod", XSI_NAMESPACE);
	/**
	 * serie and nNF are public so callers can read back the values written into ide.
	 */
	public Element		 serie			 = new Element("serie", XSI_NAMESPACE);
	public Element		 nNF			 = new Element("nNF", XSI_NAMESPACE);
	Element				 dhEmi			 = new Element("dhEmi", XSI_NAMESPACE);
	Element				 tpNF			 = new Element("tpNF", XSI_NAMESPACE);
	Element				 idDest			 = new Element("idDest", XSI_NAMESPACE);
	Element				 cMunFG			 = new Element("cMunFG", XSI_NAMESPACE);
	Element				 tpImp			 = new Element("tpImp", XSI_NAMESPACE);
	Element				 tpEmis			 = new Element("tpEmis", XSI_NAMESPACE);
	Element				 cDV			 = new Element("cDV", XSI_NAMESPACE);
	Element				 tpAmb			 = new Element("tpAmb", XSI_NAMESPACE);
	Element				 finNFe			 = new Element("finNFe", XSI_NAMESPACE);
	Element				 indFinal		 = new Element("indFinal", XSI_NAMESPACE);
	Element				 indPres		 = new Element("indPres", XSI_NAMESPACE);
	Element				 procEmi		 = new Element("procEmi", XSI_NAMESPACE);
	Element				 verProc		 = new Element("verProc", XSI_NAMESPACE);
	/**
	 * dhCont and xJust are attached only by vincularIdeEmitContingencia. No method in this class
	 * sets their text, so they stay empty unless code in the same package fills these
	 * package-private fields.
	 */
	Element				 dhCont			 = new Element("dhCont", XSI_NAMESPACE);
	Element				 xJust			 = new Element("xJust", XSI_NAMESPACE);
	Element				 emit			 = new Element("emit", XSI_NAMESPACE);
	Element				 CNPJ			 = new Element("CNPJ", XSI_NAMESPACE);
	Element				 xNome			 = new Element("xNome", XSI_NAMESPACE);
	Element				 IE				 = new Element("IE", XSI_NAMESPACE);
	Element				 CRT			 = new Element("CRT", XSI_NAMESPACE);
	Element				 enderEmit		 = new Element("enderEmit", XSI_NAMESPACE);
	Element				 xLgr			 = new Element("xLgr", XSI_NAMESPACE);
	Element				 nro			 = new Element("nro", XSI_NAMESPACE);
	Element				 xBairro		 = new Element("xBairro", XSI_NAMESPACE);
	Element				 cMun			 = new Element("cMun", XSI_NAMESPACE);
	Element				 xMun			 = new Element("xMun", XSI_NAMESPACE);
	Element				 UF				 = new Element("UF", XSI_NAMESPACE);
	Element				 CEP			 = new Element("CEP", XSI_NAMESPACE);
	/**
	 * transp is shared. vincularTotal attaches it to infNFe with modFrete, and vincularTransp adds
	 * the carrier block beneath it.
	 */
	Element				 transp			 = new Element("transp", XSI_NAMESPACE);
	Element				 modFrete		 = new Element("modFrete", XSI_NAMESPACE);
	/**
	 * The four escolha_ fields select which tax group vincularDet writes for ICMS, PIS, COFINS and
	 * ISS, and the initial empty value leaves that group out. vincularTotal reads escolha_icms
	 * again to pick ICMSTot or ISSQNtot, so these fields must be set before the first item and
	 * stay unchanged afterwards.
	 */
	public String		 escolha_icms	 = "";
	public String		 escolha_pis	 = "";
	public String		 escolha_cofins  = "";
	public String		 escolha_iss	 = "";
	/**
	 * Running totals that each successful vincularDet call adds to and vincularTotal reads. Fields
	 * without an initializer start at 0.0 by Java default, so every total starts at zero.
	 */
	double				 vbcTotal		 ;
	double				 vicmsTotal		 ;
	double				 vprodTotal		 ;
	double				 vdescTotal		 = 0;
	double				 vicmsstTotal	 = 0;
	double				 vtotTrib		 ;
	double				 vpisTotal		 ;
	double				 vcofinsTotal	 ;
	double				 vissTotal		 ;
	double				 voutroTotal	 ;
	/**
	 * vnfTotal holds a value only after vincularTotal has run. vincularPagamento measures payments
	 * against it.
	 */
	double				 vtotalNfce		 = 0;
	double				 vnfTotal		 = 0;
	double				 vicmsDesonTotal = 0;
	/**
	 * tabela and posi_array cache the tax reference table and its column positions. vincularDet
	 * loads them on the first item that has no strNCM and reuses them for every later item.
	 */
	String[][]			 tabela;
	String[]			 posi_array;
	/**
	 * Only vincularTotal reads this field. vincularDet receives its own habilitar argument, which
	 * shadows the field. While the field is still null, vincularTotal loads it from
	 * NFCE\LEIDOIMPOSTO\Habilitar.
	 */
	String				 habilitar		 = null;

	/**
	 * Attaches infNFe, ide and emit under NFe, fills them from the helper objects and returns the
	 * number written into nNF. The last character of chaveAcesso becomes cDV and the whole key
	 * forms the Id attribute, so a key ending in 7 gives cDV 7 and Id "NFe" followed by the key.
	 * The tree is built before the helpers are fetched, so a failing lookup leaves NFe partly
	 * built.
	 */
	public int vincularIdeEmit( String chaveAcesso )
	{
		// An empty key makes substring throw StringIndexOutOfBoundsException, because the start
		// index becomes -1.
		String cDV_str = chaveAcesso.substring( chaveAcesso.length() - 1, chaveAcesso.length() );
		NFe.setNamespace( XSI_NAMESPACE );
		infNFe.setAttribute( "Id", "NFe" + chaveAcesso );
		infNFe.setAttribute( "versao", "3.10" );
		NFe.addContent( infNFe );

		// The order of these calls is the XML order of ide's children. Their values are filled
		// later, which works because setText on an attached element updates the tree in place.
		infNFe.addContent( ide );
		ide.addContent( cUF );
		ide.addContent( cNF );
		ide.addContent( natOp );
		ide.addContent( indPag );
		ide.addContent( mod );
		ide.addContent( serie );
		ide.addContent( nNF );
		ide.addContent( dhEmi );
		ide.addContent( tpNF );
		ide.addContent( idDest );
		ide.addContent( cMunFG );
		ide.addContent( tpImp );
		ide.addContent( tpEmis );
		ide.addContent( cDV );
		ide.addContent( tpAmb );
		ide.addContent( finNFe );
		ide.addContent( indFinal );
		ide.addContent( indPres );
		ide.addContent( procEmi );
		ide.addContent( verProc );

		infNFe.addContent( emit );

		emit.addContent( CNPJ );
		emit.addContent( xNome );

		// enderEmit sits between xNome and IE, so emit reads CNPJ, xNome, enderEmit, IE, CRT.
		emit.addContent( enderEmit );

		enderEmit.addContent( xLgr );
		enderEmit.addContent( nro );
		enderEmit.addContent( xBairro );
		enderEmit.addContent( cMun );
		enderEmit.addContent( xMun );
		enderEmit.addContent( UF );
		enderEmit.addContent( CEP );

		emit.addContent( IE );
		emit.addContent( CRT );

		// Define a data de processamento do XML
		Calendar calendar = new GregorianCalendar();
		TimeZone trfz = calendar.getTimeZone();// Detecta timezone
		// getOffset returns milliseconds for the current instant, daylight saving included.
		// Integer division by 3600000 gives whole hours, so -10800000 becomes -3.
		int time = ( trfz.getOffset( System.currentTimeMillis() ) / 3600000 );
		String data_semformato = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" )
				.format( new Date( System.currentTimeMillis() ) );// PEGOU A DATA
		// The space becomes T, and %03d pads the hour offset to three characters so that a
		// negative value keeps two digits: -3 formats as -03, and the string ends in -03:00.
		String data_formatada = data_semformato.replace( " ", "T" ).concat(
				String.format( "%03d", time ) + ":00" );

		// Objetos is read by fixed index, and each index must hold the type it is cast to, or the
		// cast throws ClassCastException.
		Aux_XmlIde o_i = (Aux_XmlIde) Objetos.getInstance( 4 );
		ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar) Objetos
				.getInstance( 1 );
		EnderEmitAuxiliar o_endem = (EnderEmitAuxiliar) Objetos
				.getInstance( 6 );
		EmitAuxiliar o_em = (EmitAuxiliar) Objetos.getInstance( 5 );

		// The nNF kept by the ide helper must be a decimal integer string, or Integer.valueOf
		// throws NumberFormatException.
		int nnfAuxiliar = Integer.valueOf( o_i.getnNF() );

		// The stored number is advanced only when CONFIGURACAO\NumeracaoAutomatica reads 1. A
		// stored 41 then gives 42 in nNF and in the return value; otherwise 41 is used unchanged.
		nnfAuxiliar = Utils.pesquisarValor( "CONFIGURACAO\\NumeracaoAutomatica", 1 ).equals( "1" ) ? ++nnfAuxiliar : nnfAuxiliar;

		cUF.setText( o_i.getcUF() );
		cNF.setText( o_i.getcNF() );
		natOp.setText( o_i.getNatOP() );
		indPag.setText( o_i.getIndPag() );
		mod.setText( o_i.getMod() );
		serie.setText( o_i.getSerie() );
		nNF.setText( String.valueOf( nnfAuxiliar ) );
		dhEmi.setText( data_formatada );
		tpNF.setText( o_i.getTpNF() );
		idDest.setText( o_i.getIdDest() );
		cMunFG.setText( o_i.getcMunFG() );
		tpImp.setText( o_i.getTpImp() );
		tpEmis.setText( o_i.getTpEmis() );
		cDV.setText( cDV_str );
		
		// A configured ambient of 3 is written as 2; any other value is copied as it is.
		if ( !o_c.getTipoAmbiente().equals( "3" ) )
		{
			tpAmb.setText( o_c.getTipoAmbiente() );
		}
		else
		{
			tpAmb.setText( "2" );
		}
		finNFe.setText( o_i.getFinNfe() );
		indFinal.setText( o_i.getIndFinal() );
		indPres.setText( o_i.getIndPres() );
		// procEmi is 0 whatever the configuration says.
		procEmi.setText( "0" );
		verProc.setText( o_i.getVerProc() );

		CNPJ.setText( o_em.getCNPJ() );
		xNome.setText( o_em.getxNome() );

		xLgr.setText( o_endem.getxLgr() );
		nro.setText( o_endem.getNro() );
		xBairro.setText( o_endem.getxBairro() );
		cMun.setText( o_endem.getcMun() );
		xMun.setText( o_endem.getxMun() );
		UF.setText( o_endem.getUF() );
		CEP.setText( o_endem.getCEP() );
		IE.setText( o_em.getIE() );
		CRT.setText( o_em.getCRT() );
		// The returned number equals the nNF text, so the caller gets the number actually written.
		return nnfAuxiliar;
	}

	/**
	 * Builds the same tree as vincularIdeEmit, with dhCont and xJust added at the end of ide. The
	 * stored nNF is advanced by one on every call, whatever NumeracaoAutomatica says. The helper
	 * objects are fetched before anything is attached, so a failing cast leaves NFe untouched.
	 */
	public int vincularIdeEmitContingencia( String chaveAcesso )
	{
		Aux_XmlIde o_i = (Aux_XmlIde) Objetos.getInstance( 4 );
		ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar) Objetos
				.getInstance( 1 );
		EnderEmitAuxiliar o_endem = (EnderEmitAuxiliar) Objetos
				.getInstance( 6 );
		EmitAuxiliar o_em = (EmitAuxiliar) Objetos.getInstance( 5 );

		// Digito verificador da chave de acesso
		String cDV_str = chaveAcesso.substring( chaveAcesso.length() - 1, chaveAcesso.length() );

		NFe.setNamespace( XSI_NAMESPACE );
		infNFe.setAttribute( "Id", "NFe" + chaveAcesso );
		infNFe.setAttribute( "versao", "3.10" );
		NFe.addContent( infNFe );

		infNFe.addContent( ide );
		ide.addContent( cUF );
		ide.addContent( cNF );
		ide.addContent( natOp );
		ide.addContent( indPag );
		ide.addContent( mod );
		ide.addContent( serie );
		ide.addContent( nNF );
		ide.addContent( dhEmi );
		ide.addContent( tpNF );
		ide.addContent( idDest );
		ide.addContent( cMunFG );
		ide.addContent( tpImp );
		ide.addContent( tpEmis );
		ide.addContent( cDV );
		ide.addContent( tpAmb );
		ide.addContent( finNFe );
		ide.addContent( indFinal );
		ide.addContent( indPres );
		ide.addContent( procEmi );
		ide.addContent( verProc );
		// dhCont and xJust are appended last inside ide, after verProc.
		ide.addContent( dhCont );
		ide.addContent( xJust );

		infNFe.addContent( emit );

		emit.addContent( CNPJ );
		emit.addContent( xNome );

		emit.addContent( enderEmit );
		enderEmit.addContent( xLgr );
		enderEmit.addContent( nro );
		enderEmit.addContent( xBairro );
		enderEmit.addContent( cMun );
		enderEmit.addContent( xMun );
		enderEmit.addContent( UF );
		enderEmit.addContent( CEP );

		emit.addContent( IE );
		emit.addContent( CRT );

		// Define a data de processamento do XML
		Calendar calendar = new GregorianCalendar();
		TimeZone trfz = calendar.getTimeZone();// Detecta timezone
		int time = ( trfz.getOffset( System.currentTimeMillis() )
				/ 3600000 );

		String data_semformato = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" )
				.format( new Date( System.currentTimeMillis() ) );// PEGOU A DATA
		String data_formatada = data_semformato.replace( " ", "T" ).concat(
				String.format( "%03d", time ) + ":00" );

		// Example: a stored 41 yields 42 here in every case, where the normal path could keep 41.
		int nnfAuxiliar = Integer.valueOf( o_i.getnNF() ) + 1;

		cUF.setText( o_i.getcUF() );
		cNF.setText( o_i.getcNF() );
		natOp.setText( o_i.getNatOP() );
		indPag.setText( o_i.getIndPag() );
		mod.setText( o_i.getMod() );
		serie.setText( o_i.getSerie() );
		nNF.setText( String.valueOf( nnfAuxiliar ) );
		dhEmi.setText( data_formatada );
		tpNF.setText( o_i.getTpNF() );
		idDest.setText( o_i.getIdDest() );
		cMunFG.setText( o_i.getcMunFG() );
		tpImp.setText( o_i.getTpImp() );
		tpEmis.setText( o_i.getTpEmis() );
		cDV.setText( cDV_str );
		
		if ( o_c.getTipoAmbiente().equals( "3" ) )
		{
			tpAmb.setText( "2" );
		}
		else
		{
			tpAmb.setText( o_c.getTipoAmbiente() );
		}
		finNFe.setText( o_i.getFinNfe() );
		indFinal.setText( o_i.getIndFinal() );
		indPres.setText( o_i.getIndPres() );
		procEmi.setText( "0" );
		verProc.setText( o_i.getVerProc() );

		CNPJ.setText( o_em.getCNPJ() );
		xNome.setText( o_em.getxNome() );

		xLgr.setText( o_endem.getxLgr() );
		nro.setText( o_endem.getNro() );
		xBairro.setText( o_endem.getxBairro() );
		cMun.setText( o_endem.getcMun() );
		xMun.setText( o_endem.getxMun() );
		UF.setText( o_endem.getUF() );
		CEP.setText( o_endem.getCEP() );
		IE.setText( o_em.getIE() );
		CRT.setText( o_em.getCRT() );

		return nnfAuxiliar;
	}

	/**
	 * Adds a dest group from the tagged opening record abertura, reading each value by tag name
	 * through Utils.procurarTagPersistencia. The length of pszCPF picks the document child: 14
	 * characters give CNPJ, fewer give CPF and more give idEstrangeiro, so an 11-digit value
	 * becomes CPF. dest is appended to infNFe when this runs, so calling it after vincularDet
	 * would place it after the items.
	 */
	public void vincularDest( String[] abertura )
	{

		String CPF = Utils.procurarTagPersistencia( "pszCPF", abertura );
		// Só gera o destinatário quando há documento informado
		if ( CPF != ("") )
		{
			Element dest = new Element( "dest", XSI_NAMESPACE );
			infNFe.addContent( dest );

			// Insere o CPF ou CNPJ do destinatário ou "idEstrangeiro"
			if ( CPF.length() == 14 )
			{
				Element CNPJ_dest = new Element( "CNPJ", XSI_NAMESPACE );
				dest.addContent( CNPJ_dest );
				CNPJ_dest.setText( CPF );
			}
			else if ( CPF.length() < 14 )
			{
				Element CPF_dest = new Element( "CPF", XSI_NAMESPACE );
				dest.addContent( CPF_dest );
				CPF_dest.setText( CPF );
			}
			else if ( CPF.length() > 14 )
			{
				Element ID_dest = new Element( "idEstrangeiro", XSI_NAMESPACE );
				dest.addContent( ID_dest );
				ID_dest.setText( CPF );
			}

			// All candidate children are created up front. Only those that pass their checks are
			// attached, and the rest are dropped with the local variables.
			Element xNome_dest = new Element( "xNome", XSI_NAMESPACE );
			Element enderDest = new Element( "enderDest", XSI_NAMESPACE );
			Element xLgr_dest = new Element( "xLgr", XSI_NAMESPACE );
			Element nro_dest = new Element( "nro", XSI_NAMESPACE );
			Element xBairro_dest = new Element( "xBairro", XSI_NAMESPACE );
			Element cMun_dest = new Element( "cMun", XSI_NAMESPACE );
			Element xMun_dest = new Element( "xMun", XSI_NAMESPACE );
			Element UF_dest = new Element( "UF", XSI_NAMESPACE );
			Element CEP_dest = new Element( "CEP", XSI_NAMESPACE );
			Element indIEDest_dest = new Element( "indIEDest", XSI_NAMESPACE );
			Element email_dest = new Element( "email", XSI_NAMESPACE );

			String nome_dest = Utils.procurarTagPersistencia( "pszNome", abertura );

			// xNome follows the document element and is left out when the name is empty.
			if ( !nome_dest.equals( "" ) )
			{
				dest.addContent( xNome_dest );
				xNome_dest.setText( nome_dest );
			}

			String valor_tag = Utils.procurarTagPersistencia( "pszLgr", abertura );

			if ( valor_tag != ( "" ) )
			{

				// With an address present, enderDest holds xLgr through UF and indIEDest follows
				// enderDest inside dest. CEP is appended last inside enderDest, after UF, once its
				// value is known.
				dest.addContent( enderDest );
				enderDest.addContent( xLgr_dest );
				enderDest.addContent( nro_dest );
				enderDest.addContent( xBairro_dest );
				enderDest.addContent( cMun_dest );
				enderDest.addContent( xMun_dest );
				enderDest.addContent( UF_dest );
				dest.addContent( indIEDest_dest );
				// indIEDest is 9 in both branches, so every dest this method writes carries it.
				indIEDest_dest.setText( "9" );

				xLgr_dest.setText( Utils.procurarTagPersistencia( "pszLgr", abertura ) );
				nro_dest.setText( Utils.procurarTagPersistencia( "psznro", abertura ) );
				xBairro_dest.setText( Utils.procurarTagPersistencia( "pszBairro", abertura ) );
				cMun_dest.setText( Utils.procurarTagPersistencia( "pszcMun", abertura ) );
				xMun_dest.setText( Utils.procurarTagPersistencia( "pszMunicipio", abertura ) );
				UF_dest.setText( Utils.procurarTagPersistencia( "pszUF", abertura ) );

				valor_tag = Utils.procurarTagPersistencia( "pszCEP", abertura );
				if ( valor_tag != "" )
				{
					enderDest.addContent( CEP_dest );
					CEP_dest.setText( valor_tag );
				}
			}
			else
			{

				dest.addContent( indIEDest_dest );
				indIEDest_dest.setText( "9" );
			}
			// email is attached only for a non-empty value, and it comes after indIEDest.
			String email = Utils.procurarTagPersistencia( "pszEmail", abertura );

			if ( !email.equals( "" ) )
			{
				dest.addContent( email_dest );
				email_dest.setText( email );
			}

		}
	}

	/**
	 * Uses the same layout as vincularDest, but reads positional lists instead of tags. In
	 * retDest, index 0 is the document, 3 the name and 5 the email. In retEnderDest, indexes 0 to
	 * 6 feed xLgr, nro, xBairro, cMun, xMun, UF and CEP. Any index read beyond a list's size makes
	 * get throw IndexOutOfBoundsException.
	 */
	public void vincularDestContingencia( ArrayList<String> retDest , ArrayList<String> retEnderDest )
	{

		String CPF = retDest.get( 0 );
		// Só gera o destinatário quando há documento informado
		if ( CPF != ( "" ) )
		{
			Element dest = new Element( "dest", XSI_NAMESPACE );
			infNFe.addContent( dest );
			// Insere o CPF ou CNPJ do destinatário ou "idEstrangeiro"
			if ( CPF.length() == 14 )
			{
				Element CNPJ_dest = new Element( "CNPJ", XSI_NAMESPACE );
				dest.addContent( CNPJ_dest );
				CNPJ_dest.setText( CPF );
			}
			else if ( CPF.length() < 14 )
			{
				Element CPF_dest = new Element( "CPF", XSI_NAMESPACE );
				dest.addContent( CPF_dest );
				CPF_dest.setText( CPF );
			}
			else if ( CPF.length() > 14 )
			{
				Element ID_dest = new Element( "idEstrangeiro", XSI_NAMESPACE );
				dest.addContent( ID_dest );
				ID_dest.setText( CPF );
			}

			Element xNome_dest = new Element( "xNome", XSI_NAMESPACE );
			Element enderDest = new Element( "enderDest", XSI_NAMESPACE );
			Element xLgr_dest = new Element( "xLgr", XSI_NAMESPACE );
			Element nro_dest = new Element( "nro", XSI_NAMESPACE );
			Element xBairro_dest = new Element( "xBairro", XSI_NAMESPACE );
			Element cMun_dest = new Element( "cMun", XSI_NAMESPACE );
			Element xMun_dest = new Element( "xMun", XSI_NAMESPACE );
			Element UF_dest = new Element( "UF", XSI_NAMESPACE );
			Element CEP_dest = new Element( "CEP", XSI_NAMESPACE );
			Element indIEDest_dest = new Element( "indIEDest", XSI_NAMESPACE );
			Element email_dest = new Element( "email", XSI_NAMESPACE );

			String nome_dest = retDest.get( 3 );

			if ( !nome_dest.equals( "" ) )
			{
				dest.addContent( xNome_dest );
				xNome_dest.setText( nome_dest );
			}

			String logradouro_dest = retEnderDest.get( 0 );

			if ( logradouro_dest != ( "" ) )
			{

				dest.addContent( enderDest );
				enderDest.addContent( xLgr_dest );
				enderDest.addContent( nro_dest );
				enderDest.addContent( xBairro_dest );
				enderDest.addContent( cMun_dest );
				enderDest.addContent( xMun_dest );
				enderDest.addContent( UF_dest );
				dest.addContent( indIEDest_dest );
				indIEDest_dest.setText( "9" );

				xLgr_dest.setText( logradouro_dest );
				nro_dest.setText( retEnderDest.get( 1 ) );
				xBairro_dest.setText( retEnderDest.get( 2 ) );
				cMun_dest.setText( retEnderDest.get( 3 ) );
				xMun_dest.setText( retEnderDest.get( 4 ) );
				UF_dest.setText( retEnderDest.get( 5 ) );

				String cep_dest = retEnderDest.get( 6 );
				if ( cep_dest != "" )
				{
					enderDest.addContent( CEP_dest );
					CEP_dest.setText( cep_dest );
				}
			}
			else
			{

				dest.addContent( indIEDest_dest );
				indIEDest_dest.setText( "9" );
			}

			// Unlike vincularDest, email is attached without a check, so an empty retDest entry at
			// index 5 yields an empty email element.
			dest.addContent( email_dest );
			email_dest.setText( retDest.get( 5 ) );

		}
	}

	/**
	 * Builds one det item from the sale line venda and appends it to infNFe with nItem as its
	 * attribute, then adds the item's rounded values to the running totals. icms, pis and cofins
	 * must be the helper types that match the escolha_ fields, since each branch casts without
	 * checking. impConfig makes some branches reload their rate from the helper. habilitar 1 to 4
	 * enables vTotTrib, and 2 to 4 also enables infAdProd. A throw part way leaves infNFe and the
	 * totals unchanged.
	 */
	public void vincularDet( String[] abertura, String[] venda, Object icms, Object pis, Object cofins, int nItem, boolean impConfig , String habilitar )
	{
		double vProd_valor = 0;
		double vDescAcres = 0;
		double qProd_valor = 0;
		double aliquota = 0;
		double vBC_valor = 0;
		double pICMS_valor = 0;
		double vICMS_valor = 0;
		double vOutro_valor = 0;
		double vPis_valor = 0;
		double vIMCSDeson_valor = 0;
		double vtotTrib_valor = 0;
		double vCOFINS_valor = 0;
		double vISS_valor = 0;
		double vuncom_valor = 0;
		double vbc_auxi = 0;
		String valorDescFormat = "";
		String valorVbcFormat = "";
		String valorVicmsFormat = "";
		// orig_str stays null when no ICMS group is written, and the approximate-tax step treats
		// null like origin 0.
		String orig_str = null;

		// Index 7 must hold a ProdAuxiliar and index 11 an IssQnAuxiliar. The first supplies NCM,
		// CFOP and indTot fallbacks; the second supplies the ISS rate and service list.
		ProdAuxiliar o_prod = (ProdAuxiliar) Objetos.getInstance( 7 );
		IssQnAuxiliar iss = (IssQnAuxiliar) Objetos.getInstance( 11 );

		Element det = new Element( "det", XSI_NAMESPACE );

		Element prod = new Element( "prod", XSI_NAMESPACE );
		Element cProd = new Element( "cProd", XSI_NAMESPACE );
		Element cEAN = new Element( "cEAN", XSI_NAMESPACE );
		Element xProd = new Element( "xProd", XSI_NAMESPACE );
		Element NCM = new Element( "NCM", XSI_NAMESPACE );
		Element CFOP = new Element( "CFOP", XSI_NAMESPACE );
		Element uCom = new Element( "uCom", XSI_NAMESPACE );
		Element qCom = new Element( "qCom", XSI_NAMESPACE );
		Element vUnCom = new Element( "vUnCom", XSI_NAMESPACE );
		Element vProd = new Element( "vProd", XSI_NAMESPACE );
		Element cEANTrib = new Element( "cEANTrib", XSI_NAMESPACE );
		Element uTrib = new Element( "uTrib", XSI_NAMESPACE );
		Element qTrib = new Element( "qTrib", XSI_NAMESPACE );
		Element vUnTrib = new Element( "vUnTrib", XSI_NAMESPACE );
		Element vDesc = new Element( "vDesc", XSI_NAMESPACE );
		Element vOutro = new Element( "vOutro", XSI_NAMESPACE );
		Element indTot = new Element( "indTot", XSI_NAMESPACE );
		Element imposto = new Element( "imposto", XSI_NAMESPACE );
		Element vTotTrib = new Element( "vTotTrib", XSI_NAMESPACE );
		Element infAdProd = new Element( "infAdProd", XSI_NAMESPACE );

		// prod's children are attached here in XML order. vDesc or vOutro, and then indTot, are
		// appended after vUnTrib further down.
		det.addContent( prod );

		prod.addContent( cProd );
		prod.addContent( cEAN );
		prod.addContent( xProd );
		prod.addContent( NCM );
		prod.addContent( CFOP );
		prod.addContent( uCom );
		prod.addContent( qCom );
		prod.addContent( vUnCom );
		prod.addContent( vProd );
		prod.addContent( cEANTrib );
		prod.addContent( uTrib );
		prod.addContent( qTrib );
		prod.addContent( vUnTrib );

		// Lê valor unitário, quantidade e desconto / acréscimo da linha de venda
		String tipo_acrescdesc = Utils.procurarTagPersistencia( "pszTipoDescAcresc", venda );
		// Unit price, adjustment and quantity must parse as doubles with a dot separator. An empty
		// or comma-formatted value throws NumberFormatException.
		vuncom_valor = Double.valueOf( Utils.procurarTagPersistencia( "pszPrecoUnitario", venda ) );
		vDescAcres = Double.valueOf( Utils.procurarTagPersistencia( "pszValorDescAcresc", venda ) );
		qProd_valor = Double.valueOf( Utils.procurarTagPersistencia( "pszQuantidade", venda ) );

		// TRATAMENTO PARA QUANDO O PARÂMETRO ESTIVER CADASTRADO NA TABELA DE ITEM
		String ncm = Utils.procurarTagPersistencia( "strNCM", venda );

		boolean configLei;

		if ( !ncm.equals( "" ) )
		{
			configLei = true;
		}
		else
		{
			configLei = false;
		}

		if ( !configLei )
		{
			// Without strNCM, pszNCM is used. If that is empty as well, the ProdAuxiliar default
			// fills NCM further down.
			ncm = Utils.procurarTagPersistencia( "pszNCM", venda );
		}

		String aliquota_str = Utils.procurarTagPersistencia( "pszCargaTributaria", venda ).toUpperCase();

		if ( aliquota_str.startsWith( "F" ) || aliquota_str.startsWith( "N" ) || aliquota_str.startsWith( "I" ) )
		{
			aliquota = 0;
		}
		else
		{
			aliquota = Double.valueOf( aliquota_str );
		}

		// Example: a price of 2.50 times a quantity of 4 gives vProd 10.0, formatted as 10.00.
		vProd_valor = vuncom_valor * qProd_valor;

		String valorProdFormat = formatarValor( "%.2f", vProd_valor );
		// The unit value keeps ten decimals, so 2.5 becomes 2.5000000000 in both vUnCom and
		// vUnTrib.
		String valorUnidadeFormat = formatarValor( "%.10f", vuncom_valor );
		String valorAliqFormat = formatarValor( "%.2f", aliquota );

		// An adjustment equal to or above the product value is rejected. A zero-value line
		// therefore throws even with no adjustment, because 0 is not less than 0.
		if ( !( vDescAcres < vProd_valor ) )
		{
			throw new TelleviaException( "Valor desc/acresc maior que o valor do produto:" + vDescAcres + ">" + vProd_valor );
		}
		else
		{
			if ( vDescAcres > 0 )
			{

				// A$ writes vOutro and adds the amount to the base, then zeroes vDescAcres so
				// vdescTotal skips it while voutroTotal counts it. Example: vProd 10.00 with A$
				// 0.50 gives vOutro 0.50 and a base of 10.50.
				if ( tipo_acrescdesc.equals( "A$" ) )
				{
					prod.addContent( vOutro );
					vBC_valor = vProd_valor + vDescAcres;
					vOutro_valor = vDescAcres;
					valorDescFormat = formatarValor( "%.2f", vOutro_valor );

					vDescAcres = 0;
					vOutro.setText( valorDescFormat );

				}
				else if ( tipo_acrescdesc.equals( "D$" ) )
				{
					// D$ writes vDesc and subtracts the amount from the base, so 10.00 minus 1.50
					// gives 8.50. vDescAcres keeps its value and is added to vdescTotal.
					prod.addContent( vDesc );
					vBC_valor = vProd_valor - vDescAcres;
					valorDescFormat = formatarValor( "%.2f", vDescAcres );

					vDesc.setText( valorDescFormat );

				}
			}

			// With no adjustment the base is still 0 here, so it falls back to vProd. A discount
			// cannot bring it to 0, because the check above keeps the discount below vProd.
			vBC_valor = vBC_valor == 0 ? vProd_valor : vBC_valor;

			prod.addContent( indTot );
			det.addContent( imposto );

			// Example: a base of 8.50 at a rate of 18 gives pICMS_valor 0.18 and vICMS 1.53.
			pICMS_valor = aliquota / 100;
			vICMS_valor = vBC_valor * pICMS_valor;

			valorVbcFormat = formatarValor( "%.2f", vBC_valor );
			valorVicmsFormat = formatarValor( "%.2f", vICMS_valor );
			// qCom is written with two decimals, while qTrib below copies the raw pszQuantidade
			// text.
			String qComFormat = formatarValor( "%.2f", qProd_valor );

			// Unidade comercial / tributável informada na linha de venda
			String qComuTrib = Utils.procurarTagPersistencia( "pszUnidadeMedida", venda );

			cProd.setText( Utils.procurarTagPersistencia( "pszCodigoItem", venda ) );

			xProd.setText( Utils.procurarTagPersistencia( "pszDescricaoItem", venda ) );

			// Verifica se o NCM está sendo passado na linha de vendas , caso contrário usa o valor configurado do produto
			if ( !ncm.equals( "" ) )
			{
				NCM.setText( ncm );
			}
			else
			{
				ncm = o_prod.getNCM();
				NCM.setText( ncm );
			}
			// Verifica se a CFOP está sendo passada na linha de vendas , caso contrário usa o valor configurado do produto
			String cfopPersistencia = Utils.procurarTagPersistencia( "pszCFOP", venda );
			if ( !cfopPersistencia.equals( "" ) )
			{
				CFOP.setText( cfopPersistencia );
			}
			else
			{
				CFOP.setText( o_prod.getCFOP() );
			}

			// The same unit goes into uCom and uTrib, and vUnCom equals vUnTrib, so the commercial
			// and taxable figures match.
			uCom.setText( qComuTrib );
			qCom.setText( qComFormat );
			vUnCom.setText( valorUnidadeFormat );
			vProd.setText( valorProdFormat );
			uTrib.setText( qComuTrib );
			qTrib.setText( Utils.procurarTagPersistencia( "pszQuantidade", venda ) );
			indTot.setText( o_prod.getIndTot() );

			vUnTrib.setText( valorUnidadeFormat );

			// vbc_auxi keeps the base from before ICMS40, ICMS60 and ICMSSN101 reset vBC_valor to
			// zero, so the approximate tax at the end still uses the item's base.
			vbc_auxi = vBC_valor;

			// The text stays empty unless the approximate-tax block fills it. infAdProd is
			// attached only for habilitar 2, 3 or 4.
			String infoAdic_str = "";

			// vTotTrib becomes the first child of imposto, ahead of ICMS, PIS and COFINS. Its text
			// is set at the end, once the approximation is known.
			if ( habilitar.equals( "1" ) || habilitar.equals( "2" ) || habilitar.equals( "3" ) || habilitar.equals( "4" ) )
			{
				imposto.addContent( vTotTrib );
			}

			// From here on, aliquota and valorAliqFormat are shared by every tax branch. A branch
			// that does not reload its own rate sees whatever the previous branch left in them, so
			// reordering the branches changes the output.
			if ( escolha_icms != ( "" ) )
			{
				Element ICMS = new Element( "ICMS", XSI_NAMESPACE );
				imposto.addContent( ICMS );

				if ( escolha_icms.equals( "ICMS00" ) )
				{
					Icms00Auxiliar imp00 = (Icms00Auxiliar) icms;

					Element ICMS00 = new Element( "ICMS00", XSI_NAMESPACE );
					Element orig = new Element( "orig", XSI_NAMESPACE );
					Element CST = new Element( "CST", XSI_NAMESPACE );
					Element modBC = new Element( "modBC", XSI_NAMESPACE );
					Element vBC = new Element( "vBC", XSI_NAMESPACE );
					Element pICMS = new Element( "pICMS", XSI_NAMESPACE );
					Element vICMS = new Element( "vICMS", XSI_NAMESPACE );

					// With impConfig, pICMS is reformatted from the line's raw rate string and
					// vICMS is recomputed from the base.
					if ( impConfig )
					{
						aliquota = valorAliqFormat.equals( "" ) ? Double.valueOf( imp00.getpICMS() ) : aliquota;
						valorAliqFormat = formatarValor( "%.2f", Double.valueOf( aliquota_str ) );

						pICMS_valor = aliquota / 100;

						vICMS_valor = vBC_valor * pICMS_valor;
						valorVicmsFormat = formatarValor( "%.2f", vICMS_valor );
					}

					ICMS.addContent( ICMS00 );
					ICMS00.addContent( orig );
					ICMS00.addContent( CST );
					ICMS00.addContent( modBC );
					ICMS00.addContent( vBC );
					ICMS00.addContent( pICMS );
					ICMS00.addContent( vICMS );

					// Each ICMS branch records orig, which later chooses between the national and
					// import percentages of the approximate tax.
					orig_str = imp00.getorig();
					orig.setText( orig_str );
					CST.setText( imp00.getCST() );
					modBC.setText( imp00.getModBC() );
					vBC.setText( valorVbcFormat );
					pICMS.setText( valorAliqFormat );
					vICMS.setText( valorVicmsFormat );
				}

				else if ( escolha_icms.equals( "ICMS10" ) )
				{
					// The ST fields in this branch and in ICMS30, ICMS70, ICMS90, ICMSPART and the
					// Simples ST branches are copied from the helper as strings, without any
					// calculation here.
					Icms10Auxiliar imp10 = (Icms10Auxiliar) icms;

					Element ICMS10 = new Element( "ICMS10", XSI_NAMESPACE );
					Element orig10 = new Element( "orig", XSI_NAMESPACE );
					Element CST10 = new Element( "CST", XSI_NAMESPACE );
					Element modBC10 = new Element( "modBC", XSI_NAMESPACE );
					Element vBC10 = new Element( "vBC", XSI_NAMESPACE );
					Element pICMS10 = new Element( "pICMS", XSI_NAMESPACE );
					Element vICMS10 = new Element( "vICMS", XSI_NAMESPACE );
					Element modBCST10 = new Element( "modBCST", XSI_NAMESPACE );
					Element pMVAST10 = new Element( "pMVAST", XSI_NAMESPACE );
					Element pRedBCST10 = new Element( "pRedBCST", XSI_NAMESPACE );
					Element vBCST10 = new Element( "vBCST", XSI_NAMESPACE );
					Element pICMSST10 = new Element( "pICMSST", XSI_NAMESPACE );
					Element vICMSST10 = new Element( "vICMSST", XSI_NAMESPACE );

					ICMS.addContent( ICMS10 );
					ICMS10.addContent( orig10 );
					ICMS10.addContent( CST10 );
					ICMS10.addContent( modBC10 );
					ICMS10.addContent( vBC10 );
					ICMS10.addContent( pICMS10 );
					ICMS10.addContent( vICMS10 );
					ICMS10.addContent( modBCST10 );
					ICMS10.addContent( pMVAST10 );
					ICMS10.addContent( pRedBCST10 );
					ICMS10.addContent( vBCST10 );
					ICMS10.addContent( pICMSST10 );
					ICMS10.addContent( vICMSST10 );

					orig_str = imp10.getorig();
					orig10.setText( orig_str );
					CST10.setText( imp10.getCST() );
					modBC10.setText( imp10.getModBC() );
					vBC10.setText( valorVbcFormat );
					pICMS10.setText( valorAliqFormat );
					vICMS10.setText( valorVicmsFormat );
					modBCST10.setText( imp10.getModBCST() );
					pMVAST10.setText( imp10.getpMVAST() );
					pRedBCST10.setText( imp10.getpRedBCST() );
					vBCST10.setText( imp10.getvBCST() );
					pICMSST10.setText( imp10.getpICMSST() );
					vICMSST10.setText( imp10.getvICMSST() );

				}

				else if ( escolha_icms.equals( "ICMS20" ) )
				{

					Icms20Auxiliar imp20 = (Icms20Auxiliar) icms;

					Element ICMS20 = new Element( "ICMS20", XSI_NAMESPACE );
					Element orig20 = new Element( "orig", XSI_NAMESPACE );
					Element CST20 = new Element( "CST", XSI_NAMESPACE );
					Element modBC20 = new Element( "modBC", XSI_NAMESPACE );
					Element pRedBC20 = new Element( "pRedBC", XSI_NAMESPACE );
					Element vBC20 = new Element( "vBC", XSI_NAMESPACE );
					Element pICMS20 = new Element( "pICMS", XSI_NAMESPACE );
					Element vICMS20 = new Element( "vICMS", XSI_NAMESPACE );

					ICMS.addContent( ICMS20 );
					ICMS20.addContent( orig20 );
					ICMS20.addContent( CST20 );
					ICMS20.addContent( modBC20 );
					ICMS20.addContent( pRedBC20 );
					ICMS20.addContent( vBC20 );
					ICMS20.addContent( pICMS20 );
					ICMS20.addContent( vICMS20 );

					orig_str = imp20.getorig();
					orig20.setText( orig_str );
					CST20.setText( imp20.getCST() );
					modBC20.setText( imp20.getModBC() );
					pRedBC20.setText( imp20.getpRedBC20() );
					vBC20.setText( valorVbcFormat );
					pICMS20.setText( valorAliqFormat );
					vICMS20.setText( valorVicmsFormat );
				}

				else if ( escolha_icms.equals( "ICMS30" ) )
				{

					Icms30Auxiliar imp30 = (Icms30Auxiliar) icms;

					Element ICMS30 = new Element( "ICMS30", XSI_NAMESPACE );
					Element orig30 = new Element( "orig", XSI_NAMESPACE );
					Element CST30 = new Element( "CST", XSI_NAMESPACE );
					Element modBCST30 = new Element( "modBCST", XSI_NAMESPACE );
					Element pMVAST30 = new Element( "pMVAST", XSI_NAMESPACE );
					Element pRedBCST30 = new Element( "pRedBCST", XSI_NAMESPACE );
					Element vBCST30 = new Element( "vBCST", XSI_NAMESPACE );
					Element pICMSST30 = new Element( "pICMSST", XSI_NAMESPACE );
					Element vICMSST30 = new Element( "vICMSST", XSI_NAMESPACE );

					ICMS.addContent( ICMS30 );
					ICMS30.addContent( orig30 );
					ICMS30.addContent( CST30 );
					ICMS30.addContent( modBCST30 );
					ICMS30.addContent( pMVAST30 );
					ICMS30.addContent( pRedBCST30 );
					ICMS30.addContent( vBCST30 );
					ICMS30.addContent( pICMSST30 );
					ICMS30.addContent( vICMSST30 );

					orig_str = imp30.getorig();
					orig30.setText( orig_str );
					CST30.setText( imp30.getCST() );
					modBCST30.setText( imp30.getModBCST() );
					pMVAST30.setText( imp30.getpMVAST() );
					pRedBCST30.setText( imp30.getpRedBCST() );
					vBCST30.setText( imp30.getvBCST() );
					pICMSST30.setText( imp30.getpICMSST() );
					vICMSST30.setText( imp30.getvICMSST() );
				}

				else if ( escolha_icms.equals( "ICMS40" ) )
				{
					Icms40Auxiliar imp40 = (Icms40Auxiliar) icms;

					Element ICMS40 = new Element( "ICMS40", XSI_NAMESPACE );
					Element orig40 = new Element( "orig", XSI_NAMESPACE );
					Element CST40 = new Element( "CST", XSI_NAMESPACE );
					// The element named vICMS40 is the vICMSDeson tag. It and motDesICMS are
					// attached only when the helper carries a value.
					Element vICMS40 = new Element( "vICMSDeson", XSI_NAMESPACE );
					Element motDesICMS40 = new Element( "motDesICMS", XSI_NAMESPACE );

					ICMS.addContent( ICMS40 );
					ICMS40.addContent( orig40 );
					ICMS40.addContent( CST40 );

					orig_str = imp40.getorig();
					orig40.setText( orig_str );
					CST40.setText( imp40.getCST() );
					// Zeroing base and tax makes this item add nothing to vbcTotal and vicmsTotal.
					// A non-empty vICMS from the helper is written as vICMSDeson instead and later
					// added to vicmsDesonTotal.
					vICMS_valor = 0;
					vBC_valor = 0;

					if ( !imp40.getvICMS().equals( "" ) )
					{
						vIMCSDeson_valor = Double.valueOf( imp40.getvICMS() );
						ICMS40.addContent( vICMS40 );
						vICMS40.setText( formatarValor( "%.2f", vIMCSDeson_valor ) );
						ICMS40.addContent( motDesICMS40 );
						motDesICMS40.setText( imp40.getMotDesICMS() );
					}

				}

				else if ( escolha_icms.equals( "ICMS51" ) )
				{

					Icms51Auxiliar imp51 = (Icms51Auxiliar) icms;

					Element ICMS51 = new Element( "ICMS51", XSI_NAMESPACE );
					Element orig51 = new Element( "orig", XSI_NAMESPACE );
					Element CST51 = new Element( "CST", XSI_NAMESPACE );
					Element modBC51 = new Element( "modBC", XSI_NAMESPACE );
					Element pRedBC51 = new Element( "pRedBC", XSI_NAMESPACE );
					Element vBC51 = new Element( "vBC", XSI_NAMESPACE );
					Element pICMS51 = new Element( "pICMS", XSI_NAMESPACE );
					Element vICMS51 = new Element( "vICMS", XSI_NAMESPACE );

					ICMS.addContent( ICMS51 );
					ICMS51.addContent( orig51 );
					ICMS51.addContent( CST51 );
					ICMS51.addContent( modBC51 );
					ICMS51.addContent( pRedBC51 );
					ICMS51.addContent( vBC51 );
					ICMS51.addContent( pICMS51 );
					ICMS51.addContent( vICMS51 );

					orig_str = imp51.getorig();
					orig51.setText( orig_str );
					CST51.setText( imp51.getCST() );
					modBC51.setText( imp51.getModBC() );
					pRedBC51.setText( imp51.getpRedBC() );
					vBC51.setText( valorVbcFormat );
					pICMS51.setText( valorAliqFormat );
					vICMS51.setText( valorVicmsFormat );
				}
				else if ( escolha_icms.equals( "ICMS60" ) )
				{

					Icms60Auxiliar imp60 = (Icms60Auxiliar) icms;

					Element ICMS60 = new Element( "ICMS60", XSI_NAMESPACE );
					Element orig60 = new Element( "orig", XSI_NAMESPACE );
					Element CST60 = new Element( "CST", XSI_NAMESPACE );

					ICMS.addContent( ICMS60 );
					ICMS60.addContent( orig60 );
					ICMS60.addContent( CST60 );
					// ICMS60 writes only orig and CST, and zeroes base and tax so they do not
					// reach the totals.
					vBC_valor = 0;
					vICMS_valor = 0;
					orig_str = imp60.getorig();
					orig60.setText( orig_str );
					CST60.setText( imp60.getCST() );
				}

				else if ( escolha_icms.equals( "ICMS70" ) )
				{

					Icms70Auxiliar imp70 = (Icms70Auxiliar) icms;

					Element ICMS70 = new Element( "ICMS70", XSI_NAMESPACE );
					Element orig70 = new Element( "orig", XSI_NAMESPACE );
					Element CST70 = new Element( "CST", XSI_NAMESPACE );
					Element modBC70 = new Element( "modBC", XSI_NAMESPACE );
					Element pRedBC70 = new Element( "pRedBC", XSI_NAMESPACE );
					Element vBC70 = new Element( "vBC", XSI_NAMESPACE );
					Element pICMS70 = new Element( "pICMS", XSI_NAMESPACE );
					Element vICMS70 = new Element( "vICMS", XSI_NAMESPACE );
					Element modBCST70 = new Element( "modBCST", XSI_NAMESPACE );
					Element pMVAST70 = new Element( "pMVAST", XSI_NAMESPACE );
					Element pRedBCST70 = new Element( "pRedBCST", XSI_NAMESPACE );
					Element vBCST70 = new Element( "vBCST", XSI_NAMESPACE );
					Element pICMSST70 = new Element( "pICMSST", XSI_NAMESPACE );
					Element vICMSST70 = new Element( "vICMSST", XSI_NAMESPACE );

					ICMS.addContent( ICMS70 );
					ICMS70.addContent( orig70 );
					ICMS70.addContent( CST70 );
					ICMS70.addContent( modBC70 );
					ICMS70.addContent( pRedBC70 );
					ICMS70.addContent( vBC70 );
					ICMS70.addContent( pICMS70 );
					ICMS70.addContent( vICMS70 );
					ICMS70.addContent( modBCST70 );
					ICMS70.addContent( pMVAST70 );
					ICMS70.addContent( pRedBCST70 );
					ICMS70.addContent( vBCST70 );
					ICMS70.addContent( pICMSST70 );
					ICMS70.addContent( vICMSST70 );

					orig_str = imp70.getorig();
					orig70.setText( orig_str );
					CST70.setText( imp70.getCST() );
					modBC70.setText( imp70.getModBC() );
					pRedBC70.setText( imp70.getpRedBC() );
					vBC70.setText( valorVbcFormat );
					pICMS70.setText( valorAliqFormat );
					vICMS70.setText( valorVicmsFormat );
					modBCST70.setText( imp70.getModBCST() );
					pMVAST70.setText( imp70.getpMVAST() );
					pRedBCST70.setText( imp70.getpRedBCST() );
					vBCST70.setText( imp70.getvBCST() );
					pICMSST70.setText( imp70.getpICMSST() );
					vICMSST70.setText( imp70.getvICMSST() );

				}

				else if ( escolha_icms.equals( "ICMS90" ) )
				{

					Icms90Auxiliar imp90 = (Icms90Auxiliar) icms;

					Element ICMS90 = new Element( "ICMS90", XSI_NAMESPACE );
					Element orig90 = new Element( "orig", XSI_NAMESPACE );
					Element CST90 = new Element( "CST", XSI_NAMESPACE );
					Element modBC90 = new Element( "modBC", XSI_NAMESPACE );
					Element vBC90 = new Element( "vBC", XSI_NAMESPACE );
					Element pRedBC90 = new Element( "pRedBC", XSI_NAMESPACE );
					Element pICMS90 = new Element( "pICMS", XSI_NAMESPACE );
					Element vICMS90 = new Element( "vICMS", XSI_NAMESPACE );

					Element modBCST90 = new Element( "modBCST", XSI_NAMESPACE );
					Element pMVAST90 = new Element( "pMVAST", XSI_NAMESPACE );
					Element pRedBCST90 = new Element( "pRedBCST", XSI_NAMESPACE );
					Element vBCST90 = new Element( "vBCST", XSI_NAMESPACE );
					Element pICMSST90 = new Element( "pICMSST", XSI_NAMESPACE );
					Element vICMSST90 = new Element( "vICMSST", XSI_NAMESPACE );

					ICMS.addContent( ICMS90 );
					ICMS90.addContent( orig90 );
					ICMS90.addContent( CST90 );
					ICMS90.addContent( modBC90 );
					ICMS90.addContent( vBC90 );
					ICMS90.addContent( pRedBC90 );
					ICMS90.addContent( pICMS90 );
					ICMS90.addContent( vICMS90 );

					ICMS90.addContent( modBCST90 );
					ICMS90.addContent( pMVAST90 );
					ICMS90.addContent( pRedBCST90 );
					ICMS90.addContent( vBCST90 );
					ICMS90.addContent( pICMSST90 );
					ICMS90.addContent( vICMSST90 );

					orig_str = imp90.getorig();
					orig90.setText( orig_str );
					CST90.setText( imp90.getCST() );
					modBC90.setText( imp90.getModBC() );
					vBC90.setText( valorVbcFormat );
					pRedBC90.setText( imp90.getpRedBC() );
					pICMS90.setText( valorAliqFormat );
					vICMS90.setText( valorVicmsFormat );
					modBCST90.setText( imp90.getModBCST() );
					pMVAST90.setText( imp90.getpMVAST() );
					pRedBCST90.setText( imp90.getpRedBCST() );
					vBCST90.setText( imp90.getvBCST() );
					pICMSST90.setText( imp90.getpICMSST() );
					vICMSST90.setText( imp90.getvICMSST() );

				}

				else if ( escolha_icms.equals( "ICMSPART" ) )
				{

					IcmsPartAuxiliar imppart = (IcmsPartAuxiliar) icms;

					Element ICMSPART = new Element( "ICMSPART", XSI_NAMESPACE );
					Element origPART = new Element( "orig", XSI_NAMESPACE );
					Element CSTPART = new Element( "CST", XSI_NAMESPACE );
					Element modBCPART = new Element( "modBC", XSI_NAMESPACE );
					Element vBCPART = new Element( "vBC", XSI_NAMESPACE );
					Element pRedBCPART = new Element( "pRedBC", XSI_NAMESPACE );
					Element pICMSPART = new Element( "pICMS", XSI_NAMESPACE );
					Element vICMSPART = new Element( "vICMS", XSI_NAMESPACE );

					Element modBCSTPART = new Element( "modBCST", XSI_NAMESPACE );
					Element pMVASTPART = new Element( "pMVAST", XSI_NAMESPACE );
					Element pRedBCSTPART = new Element( "pRedBCST", XSI_NAMESPACE );
					Element vBCSTPART = new Element( "vBCST", XSI_NAMESPACE );
					Element pICMSSTPART = new Element( "pICMSST", XSI_NAMESPACE );
					Element vICMSSTPART = new Element( "vICMSST", XSI_NAMESPACE );

					// ICMSPART adds pBCOp and UFST after the ST fields, both copied from the
					// helper.
					Element pBCOpPART = new Element( "pBCOp", XSI_NAMESPACE );
					Element UFSTPART = new Element( "UFST", XSI_NAMESPACE );

					ICMS.addContent( ICMSPART );
					ICMSPART.addContent( origPART );
					ICMSPART.addContent( CSTPART );
					ICMSPART.addContent( modBCPART );
					ICMSPART.addContent( vBCPART );
					ICMSPART.addContent( pRedBCPART );
					ICMSPART.addContent( pICMSPART );
					ICMSPART.addContent( vICMSPART );

					ICMSPART.addContent( modBCSTPART );
					ICMSPART.addContent( pMVASTPART );
					ICMSPART.addContent( pRedBCSTPART );
					ICMSPART.addContent( vBCSTPART );
					ICMSPART.addContent( pICMSSTPART );
					ICMSPART.addContent( vICMSSTPART );

					ICMSPART.addContent( pBCOpPART );
					ICMSPART.addContent( UFSTPART );

					orig_str = imppart.getorig();
					origPART.setText( orig_str );
					CSTPART.setText( imppart.getCST() );
					modBCPART.setText( imppart.getModBC() );
					vBCPART.setText( valorVbcFormat );
					pRedBCPART.setText( imppart.getpRedBC() );
					pICMSPART.setText( valorAliqFormat );
					vICMSPART.setText( valorVicmsFormat );

					modBCSTPART.setText( imppart.getModBCST() );
					pMVASTPART.setText( imppart.getpMVAST() );
					pRedBCSTPART.setText( imppart.getpRedBCST() );
					vBCSTPART.setText( imppart.getvBCST() );
					pICMSSTPART.setText( imppart.getpICMSST() );
					vICMSSTPART.setText( imppart.getvICMSST() );

					pBCOpPART.setText( imppart.getpBCOp() );
					UFSTPART.setText( imppart.getUFST() );
				}

				else if ( escolha_icms.equals( "ICMSST" ) )
				{

					IcmsStAuxiliar impst = (IcmsStAuxiliar) icms;

					Element ICMSST = new Element( "ICMSST", XSI_NAMESPACE );
					Element origST = new Element( "orig", XSI_NAMESPACE );
					Element CSTST = new Element( "CST", XSI_NAMESPACE );
					Element vBCSTRetST = new Element( "vBCSTRet", XSI_NAMESPACE );
					Element vICMSSTRetST = new Element( "vICMSSTRet", XSI_NAMESPACE );
					Element vBCSTDestST = new Element( "vBCSTDest", XSI_NAMESPACE );
					Element vICMSSTDestST = new Element( "vICMSSTDest", XSI_NAMESPACE );

					ICMS.addContent( ICMSST );
					ICMSST.addContent( origST );
					ICMSST.addContent( CSTST );
					ICMSST.addContent( vBCSTRetST );
					ICMSST.addContent( vICMSSTRetST );
					ICMSST.addContent( vBCSTDestST );
					ICMSST.addContent( vICMSSTDestST );

					orig_str = impst.getorig();
					origST.setText( orig_str );
					CSTST.setText( impst.getCST() );
					vBCSTRetST.setText( impst.getvBCSTRet() );
					vICMSSTRetST.setText( impst.getvICMSSTRet() );
					vBCSTDestST.setText( impst.getvBCSTDest() );
					vICMSSTDestST.setText( impst.getvICMSSTDest() );

					vicmsstTotal = vicmsstTotal + vICMS_valor;

				}

				else if ( escolha_icms.equals( "ICMSSN101" ) )
				{

					IcmsSn101Auxiliar imp101 = (IcmsSn101Auxiliar) icms;

					Element ICMSSN101 = new Element( "ICMSSN101", XSI_NAMESPACE );
					Element origSN101 = new Element( "orig", XSI_NAMESPACE );
					Element CSOSNSN101 = new Element( "CSOSN", XSI_NAMESPACE );
					Element pCredSNSN101 = new Element( "pCredSN", XSI_NAMESPACE );
					Element vCredICMSSNSN101 = new Element( "vCredICMSSN", XSI_NAMESPACE );

					ICMS.addContent( ICMSSN101 );
					ICMSSN101.addContent( origSN101 );
					ICMSSN101.addContent( CSOSNSN101 );
					ICMSSN101.addContent( pCredSNSN101 );
					ICMSSN101.addContent( vCredICMSSNSN101 );

					// pCredSN takes the current rate and vCredICMSSN the vICMS text formatted
					// before this branch. Rate 2.5 on base 100 therefore gives 2.50 for both,
					// while the base and ICMS counted in the totals are zeroed.
					aliquota = valorAliqFormat.equals( "" ) ? Double.valueOf( imp101.getvCredICMSSN() ) : aliquota;
					vBC_valor = 0;
					vICMS_valor = 0;
					orig_str = imp101.getorig();
					origSN101.setText( orig_str );
					CSOSNSN101.setText( imp101.getCSOSN() );
					pCredSNSN101.setText( formatarValor( "%.2f", aliquota ) );
					vCredICMSSNSN101.setText( valorVicmsFormat );

				}

				else if ( escolha_icms.equals( "ICMSSN102" ) )
				{

					IcmsSn102Auxiliar imp102 = (IcmsSn102Auxiliar) icms;

					Element ICMSSN102 = new Element( "ICMSSN102", XSI_NAMESPACE );
					Element origSN102 = new Element( "orig", XSI_NAMESPACE );
					Element CSOSN102 = new Element( "CSOSN", XSI_NAMESPACE );

					ICMS.addContent( ICMSSN102 );
					ICMSSN102.addContent( origSN102 );
					ICMSSN102.addContent( CSOSN102 );

					// ICMSSN102 carries only orig and CSOSN but leaves base and tax in place, so
					// they still reach vbcTotal and vicmsTotal.
					orig_str = imp102.getorig();
					origSN102.setText( orig_str );
					CSOSN102.setText( imp102.getCSOSN() );

				}
				else if ( escolha_icms.equals( "ICMSSN201" ) )
				{

					IcmsSn201Auxiliar imp201 = (IcmsSn201Auxiliar) icms;

					Element ICMSSN201 = new Element( "ICMSSN201", XSI_NAMESPACE );
					Element origSN201 = new Element( "orig", XSI_NAMESPACE );
					Element CSOSNSN201 = new Element( "CSOSN", XSI_NAMESPACE );
					Element modBCSTSN201 = new Element( "modBCST", XSI_NAMESPACE );
					Element pMVASTSN201 = new Element( "pMVAST", XSI_NAMESPACE );
					Element pRedBCSTSN201 = new Element( "pRedBCST", XSI_NAMESPACE );
					Element VBCSTSN201 = new Element( "vBCST", XSI_NAMESPACE );
					Element pICMSSTSN201 = new Element( "pICMSST", XSI_NAMESPACE );
					Element vICMSSTSN201 = new Element( "vICMSST", XSI_NAMESPACE );
					Element pCredSNSN201 = new Element( "pCredSN", XSI_NAMESPACE );
					Element vCredICMSSNSN201 = new Element( "vCredICMSSN", XSI_NAMESPACE );

					ICMS.addContent( ICMSSN201 );
					ICMSSN201.addContent( origSN201 );
					ICMSSN201.addContent( CSOSNSN201 );
					ICMSSN201.addContent( modBCSTSN201 );
					ICMSSN201.addContent( pMVASTSN201 );
					ICMSSN201.addContent( pRedBCSTSN201 );
					ICMSSN201.addContent( VBCSTSN201 );
					ICMSSN201.addContent( pICMSSTSN201 );
					ICMSSN201.addContent( vICMSSTSN201 );
					ICMSSN201.addContent( pCredSNSN201 );
					ICMSSN201.addContent( vCredICMSSNSN201 );

					orig_str = imp201.getorig();
					origSN201.setText( orig_str );
					CSOSNSN201.setText( imp201.getCSOSN() );
					modBCSTSN201.setText( imp201.getModBCST() );
					pMVASTSN201.setText( imp201.getpMVAST() );
					VBCSTSN201.setText( imp201.getvBCST() );
					pICMSSTSN201.setText( imp201.getpICMSST() );
					vICMSSTSN201.setText( imp201.getvICMSST() );
					pCredSNSN201.setText( imp201.getpCredSN() );
					vCredICMSSNSN201.setText( imp201.getvCredICMSSN() );
				}
				else if ( escolha_icms.equals( "ICMSSN202" ) )
				{

					IcmsSn202Auxiliar imp202 = (IcmsSn202Auxiliar) icms;

					Element ICMSSN202 = new Element( "ICMSSN202", XSI_NAMESPACE );
					Element orig202 = new Element( "orig", XSI_NAMESPACE );
					Element CSOSNSN202 = new Element( "CSOSN", XSI_NAMESPACE );
					Element modBCSTSN202 = new Element( "modBCST", XSI_NAMESPACE );
					Element pMVASTSN202 = new Element( "pMVAST", XSI_NAMESPACE );
					Element pRedBCSTSN202 = new Element( "pRedBCST", XSI_NAMESPACE );
					Element vBCSTSN202 = new Element( "vBCST", XSI_NAMESPACE );
					Element pICMSSTSN202 = new Element( "pICMSST", XSI_NAMESPACE );
					Element vICMSSTSN202 = new Element( "vICMSST", XSI_NAMESPACE );

					ICMS.addContent( ICMSSN202 );
					ICMSSN202.addContent( orig202 );
					ICMSSN202.addContent( CSOSNSN202 );
					ICMSSN202.addContent( modBCSTSN202 );
					ICMSSN202.addContent( pMVASTSN202 );
					ICMSSN202.addContent( pRedBCSTSN202 );
					ICMSSN202.addContent( vBCSTSN202 );
					ICMSSN202.addContent( pICMSSTSN202 );
					ICMSSN202.addContent( vICMSSTSN202 );

					orig_str = imp202.getorig();
					orig202.setText( orig_str );
					CSOSNSN202.setText( imp202.getCSOSN() );
					modBCSTSN202.setText( imp202.getModBCST() );
					pMVASTSN202.setText( imp202.getpMVAST() );
					pRedBCSTSN202.setText( imp202.getpRedBCST() );
					vBCSTSN202.setText( imp202.getvBCST() );
					pICMSSTSN202.setText( imp202.getpICMSST() );
					vICMSSTSN202.setText( imp202.getvICMSST() );
				}
				else if ( escolha_icms.equals( "ICMSSN500" ) )
				{

					IcmsSn500Auxiliar imp500 = (IcmsSn500Auxiliar) icms;

					Element ICMSSN500 = new Element( "ICMSSN500", XSI_NAMESPACE );
					Element origSN500 = new Element( "orig", XSI_NAMESPACE );
					Element CSOSNSN500 = new Element( "CSOSN", XSI_NAMESPACE );
					Element vBCSTRetSN500 = new Element( "vBCSTRet", XSI_NAMESPACE );
					Element vICMSSTRetSN500 = new Element( "vICMSSTRet", XSI_NAMESPACE );

					ICMS.addContent( ICMSSN500 );
					ICMSSN500.addContent( origSN500 );
					ICMSSN500.addContent( CSOSNSN500 );
					ICMSSN500.addContent( vBCSTRetSN500 );
					ICMSSN500.addContent( vICMSSTRetSN500 );

					orig_str = imp500.getorig();
					origSN500.setText( orig_str );
					CSOSNSN500.setText( imp500.getCSOSN() );
					vBCSTRetSN500.setText( imp500.getvBCSTRet() );
					vICMSSTRetSN500.setText( imp500.getvICMSSTRet() );
				}
				else if ( escolha_icms.equals( "ICMSSN900" ) )
				{

					IcmsSn900Auxiliar imp900 = (IcmsSn900Auxiliar) icms;

					Element ICMSSN900 = new Element( "ICMSSN900", XSI_NAMESPACE );
					Element origSN900 = new Element( "orig", XSI_NAMESPACE );
					Element CSOSNSN900 = new Element( "CSOSN", XSI_NAMESPACE );
					Element modBCSN900 = new Element( "modBC", XSI_NAMESPACE );
					Element vBCSN900 = new Element( "vBC", XSI_NAMESPACE );
					Element pRedBCSN900 = new Element( "pRedBC", XSI_NAMESPACE );
					Element pICMSSN900 = new Element( "pICMS", XSI_NAMESPACE );
					Element vICMSSN900 = new Element( "vICMS", XSI_NAMESPACE );
					Element modBCSTSN900 = new Element( "modBCST", XSI_NAMESPACE );
					Element pMVASTSN900 = new Element( "pMVAST", XSI_NAMESPACE );
					Element pRedBCSTSN900 = new Element( "pRedBCST", XSI_NAMESPACE );
					Element vBCSTSN900 = new Element( "vBCST", XSI_NAMESPACE );
					Element pICMSSTSN900 = new Element( "pICMSST", XSI_NAMESPACE );
					Element vICMSSTSN900 = new Element( "vICMSST", XSI_NAMESPACE );
					Element pCredSNSN900 = new Element( "pCredSN", XSI_NAMESPACE );
					Element vCredICMSSNSN900 = new Element( "vCredICMSSN", XSI_NAMESPACE );

					ICMS.addContent( ICMSSN900 );
					ICMSSN900.addContent( origSN900 );
					ICMSSN900.addContent( CSOSNSN900 );
					ICMSSN900.addContent( modBCSN900 );
					ICMSSN900.addContent( vBCSN900 );
					ICMSSN900.addContent( pRedBCSN900 );
					ICMSSN900.addContent( pICMSSN900 );
					ICMSSN900.addContent( vICMSSN900 );
					ICMSSN900.addContent( modBCSTSN900 );
					ICMSSN900.addContent( pMVASTSN900 );
					ICMSSN900.addContent( pRedBCSTSN900 );
					ICMSSN900.addContent( vBCSTSN900 );
					ICMSSN900.addContent( pICMSSTSN900 );
					ICMSSN900.addContent( vICMSSTSN900 );
					ICMSSN900.addContent( pCredSNSN900 );
					ICMSSN900.addContent( vCredICMSSNSN900 );

					orig_str = imp900.getorig();
					origSN900.setText( orig_str );
					CSOSNSN900.setText( imp900.getCSOSN() );
					modBCSN900.setText( imp900.getModBC() );
					vBCSN900.setText( valorVbcFormat );
					pRedBCSN900.setText( imp900.getpRedBC() );
					pICMSSN900.setText( valorAliqFormat );
					vICMSSN900.setText( valorVicmsFormat );
					modBCSTSN900.setText( imp900.getModBCST() );
					pMVASTSN900.setText( imp900.getpMVAST() );
					pRedBCSTSN900.setText( imp900.getpRedBCST() );
					vBCSTSN900.setText( imp900.getvBCST() );
					pICMSSTSN900.setText( imp900.getpICMSST() );
					vICMSSTSN900.setText( imp900.getvICMSST() );
					pCredSNSN900.setText( imp900.getpCredSN() );
					vCredICMSSNSN900.setText( imp900.getvCredICMSSN() );
				}
			}

			// PIS follows ICMS inside imposto. Except in PISOUTR, CST goes through %02d, so a CST
			// of 1 becomes 01, and a non-numeric CST throws NumberFormatException.
			if ( escolha_pis != ( "" ) )
			{
				Element PIS = new Element( "PIS", XSI_NAMESPACE );

				imposto.addContent( PIS );

				if ( escolha_pis.equals( "PISALIQ" ) )
				{
					PisAliqAuxiliar paliq = (PisAliqAuxiliar) pis;

					Element PISALIQ = new Element( "PISAliq", XSI_NAMESPACE );
					Element CSTALIQ = new Element( "CST", XSI_NAMESPACE );
					Element vBCALIQ = new Element( "vBC", XSI_NAMESPACE );
					Element pPISALIQ = new Element( "pPIS", XSI_NAMESPACE );
					Element vPISALIQ = new Element( "vPIS", XSI_NAMESPACE );

					PIS.addContent( PISALIQ );
					PISALIQ.addContent( CSTALIQ );
					PISALIQ.addContent( vBCALIQ );
					PISALIQ.addContent( pPISALIQ );
					PISALIQ.addContent( vPISALIQ );

					aliquota = Double.valueOf( paliq.getpPIS() );
					valorAliqFormat = formatarValor( "%.2f", aliquota );
					// Example: a base of 8.50 at 1.65 percent gives vPIS 0.14025, written as 0.14.
					vPis_valor = ( vBC_valor * ( aliquota / 100 ) );

					CSTALIQ.setText( formatarValor( "%02d", Integer.valueOf( paliq.getCST() ) ) );
					vBCALIQ.setText( valorVbcFormat );
					pPISALIQ.setText( valorAliqFormat );
					vPISALIQ.setText( String.valueOf( formatarValor( "%.2f", vPis_valor ) ) );
				}
				else if ( escolha_pis.equals( "PISQTDE" ) )
				{
					PisQtdeAuxiliar pqtde = (PisQtdeAuxiliar) pis;

					Element PISQTDE = new Element( "PISQtde", XSI_NAMESPACE );
					Element CSTQTDE = new Element( "CST", XSI_NAMESPACE );
					Element qBCProdQTDE = new Element( "qBCProd", XSI_NAMESPACE );
					Element vAliqProdQTDE = new Element( "vAliqProd", XSI_NAMESPACE );
					Element vPISQTDE = new Element( "vPIS", XSI_NAMESPACE );

					PIS.addContent( PISQTDE );
					PISQTDE.addContent( CSTQTDE );
					PISQTDE.addContent( qBCProdQTDE );
					PISQTDE.addContent( vAliqProdQTDE );
					PISQTDE.addContent( vPISQTDE );

					if ( impConfig )
					{
						aliquota = Double.valueOf( pqtde.getvAliqProd() );
						valorAliqFormat = formatarValor( "%.2f", aliquota );

						vPis_valor = vBC_valor * ( aliquota / 100 );
					}

					CSTQTDE.setText( formatarValor( "%02d", Integer.valueOf( pqtde.getCST() ) ) );
					// qBCProd is String.valueOf of the double quantity, so a quantity of 4 is
					// written as 4.0.
					qBCProdQTDE.setText( String.valueOf( qProd_valor ) );
					vAliqProdQTDE.setText( valorAliqFormat );
					vPISQTDE.setText( formatarValor( "%.2f", vPis_valor ) );
				}
				else if ( escolha_pis.equals( "PISNT" ) )
				{
					PisNtAuxiliar pnt = (PisNtAuxiliar) pis;

					Element PISNT = new Element( "PISNT", XSI_NAMESPACE );
					Element CSTSNT = new Element( "CST", XSI_NAMESPACE );

					PIS.addContent( PISNT );
					PISNT.addContent( CSTSNT );

					// PISNT writes only the padded CST, so vPis_valor stays 0 for this item.
					CSTSNT.setText( formatarValor( "%02d", Integer.valueOf( pnt.getCST() ) ) );
				}
				else if ( escolha_pis.equals( "PISOUTR" ) )
				{
					PisOutrAuxiliar poutr = (PisOutrAuxiliar) pis;

					Element PISOUTR = new Element( "PISOutr", XSI_NAMESPACE );
					Element CSTPISOUTR = new Element( "CST", XSI_NAMESPACE );
					Element vBCPISOUTR = new Element( "vBC", XSI_NAMESPACE );
					Element pPISPISOUTR = new Element( "pPIS", XSI_NAMESPACE );
					Element qBCProdPISOUTR = new Element( "qBCProd", XSI_NAMESPACE );
					Element vAliqProdPISOUTR = new Element( "vAliqProd", XSI_NAMESPACE );
					Element vPISPISOUTR = new Element( "vPIS", XSI_NAMESPACE );

					PIS.addContent( PISOUTR );
					PISOUTR.addContent( CSTPISOUTR );
					// A non-empty pPIS selects the percentage form with vBC and pPIS. Otherwise
					// the per-unit form writes qBCProd and a four-decimal vAliqProd: a quantity of
					// 3 at 0.1234 gives vPIS 0.3702, written as 0.37. CST is copied here without
					// padding.
					if ( !poutr.getpPIS().equals( "" ) )
					{
						aliquota = Double.valueOf( poutr.getpPIS() );

						PISOUTR.addContent( vBCPISOUTR );
						PISOUTR.addContent( pPISPISOUTR );
						valorAliqFormat = formatarValor( "%.2f", aliquota );
						vBCPISOUTR.setText( valorVbcFormat );
						pPISPISOUTR.setText( valorAliqFormat );
						vPis_valor = ( vBC_valor * ( aliquota / 100 ) );
					}
					else
					{
						PISOUTR.addContent( qBCProdPISOUTR );
						PISOUTR.addContent( vAliqProdPISOUTR );
						aliquota = Double.valueOf( poutr.getvAliqProd() );
						vPis_valor = qProd_valor * aliquota;
						qBCProdPISOUTR.setText( String.valueOf( qProd_valor ) );
						vAliqProdPISOUTR.setText( formatarValor( "%.4f", aliquota ) );
					}
					PISOUTR.addContent( vPISPISOUTR );
					vPISPISOUTR.setText( formatarValor( "%.2f", vPis_valor ) );
					CSTPISOUTR.setText( poutr.getCST() );
				}
				else if ( escolha_pis.equals( "PISST" ) )
				{
					PisStAuxiliar pst = (PisStAuxiliar) pis;

					Element PISST = new Element( "PISST", XSI_NAMESPACE );
					Element vBCPISST = new Element( "vBC", XSI_NAMESPACE );
					Element pPISPISST = new Element( "pPIS", XSI_NAMESPACE );
					Element qBCProdPISST = new Element( "qBCProd", XSI_NAMESPACE );
					Element vAliqProdPISST = new Element( "vAliqProd", XSI_NAMESPACE );
					Element vPISPISST = new Element( "vPIS", XSI_NAMESPACE );

					PIS.addContent( PISST );
					PISST.addContent( vBCPISST );
					PISST.addContent( pPISPISST );
					PISST.addContent( qBCProdPISST );
					PISST.addContent( vAliqProdPISST );
					PISST.addContent( vPISPISST );

					aliquota = Double.valueOf( pst.getpPIS() );

					// A zero pPIS switches to the per-unit form, which multiplies the quantity by
					// vAliqProd.
					if ( !( aliquota == 0 ) )
					{
						vBCPISST.setText( valorVbcFormat );
						pPISPISST.setText( valorAliqFormat );
						vPis_valor = vBC_valor * ( aliquota / 100 );
					}
					else
					{
						aliquota = Double.valueOf( pst.getvAliqProd() );
						vPis_valor = qProd_valor * aliquota;
						qBCProdPISST.setText( String.valueOf( qProd_valor ) );
						vAliqProdPISST.setText( valorAliqFormat );
					}
					vPISPISST.setText( String.valueOf( formatarValor( "%.2f", vPis_valor ) ) );

				}
			}

			// COFINS follows PIS inside imposto and offers the same five forms. A non-numeric CST
			// throws wherever %02d is applied.
			if ( escolha_cofins != ( "" ) )
			{
				Element COFINS = new Element( "COFINS", XSI_NAMESPACE );

				imposto.addContent( COFINS );

				if ( escolha_cofins.equals( "COFINSALIQ" ) )
				{
					CofinsAliqAuxiliar caliq = (CofinsAliqAuxiliar) cofins;

					Element COFINSALIQ = new Element( "COFINSAliq", XSI_NAMESPACE );
					Element CSTCOFINSALIQ = new Element( "CST", XSI_NAMESPACE );
					Element vBCCOFINSALIQ = new Element( "vBC", XSI_NAMESPACE );
					Element pCOFINSCOFINSALIQ = new Element( "pCOFINS", XSI_NAMESPACE );
					Element vCOFINSCOFINSALIQ = new Element( "vCOFINS", XSI_NAMESPACE );

					COFINS.addContent( COFINSALIQ );
					COFINSALIQ.addContent( CSTCOFINSALIQ );
					COFINSALIQ.addContent( vBCCOFINSALIQ );
					COFINSALIQ.addContent( pCOFINSCOFINSALIQ );
					COFINSALIQ.addContent( vCOFINSCOFINSALIQ );

					CSTCOFINSALIQ.setText( caliq.getCST() );
					vBCCOFINSALIQ.setText( valorVbcFormat );

					// pCOFINS first receives the raw helper value and is then overwritten with the
					// formatted rate below. vCOFINS stays 0 unless impConfig is true.
					pCOFINSCOFINSALIQ.setText( caliq.getpCOFINS() );

					if ( impConfig )
					{
						aliquota = Double.valueOf( caliq.getpCOFINS() );
						valorAliqFormat = formatarValor( "%.2f", aliquota );

						vCOFINS_valor = vBC_valor * ( aliquota / 100 );
					}

					CSTCOFINSALIQ.setText( formatarValor( "%02d", Integer.valueOf( caliq.getCST() ) ) );
					vBCCOFINSALIQ.setText( valorVbcFormat );
					pCOFINSCOFINSALIQ.setText( valorAliqFormat );
					vCOFINSCOFINSALIQ.setText( formatarValor( "%.2f", vCOFINS_valor ) );

				}
				else if ( escolha_cofins.equals( "COFINSQTDE" ) )
				{
					CofinsQtdeAuxiliar cqtde = (CofinsQtdeAuxiliar) cofins;

					Element COFINSQTDE = new Element( "COFINSQtde", XSI_NAMESPACE );
					Element CSTCOFINSQTDE = new Element( "CST", XSI_NAMESPACE );
					Element qBCProdCOFINSQTDE = new Element( "qBCProd", XSI_NAMESPACE );
					Element vAliqProdCONFISQTDE = new Element( "vAliqProd", XSI_NAMESPACE );
					Element vCOFINSCOFINSQTDE = new Element( "vCOFINS", XSI_NAMESPACE );

					COFINS.addContent( COFINSQTDE );
					COFINSQTDE.addContent( CSTCOFINSQTDE );
					COFINSQTDE.addContent( qBCProdCOFINSQTDE );
					COFINSQTDE.addContent( vAliqProdCONFISQTDE );
					COFINSQTDE.addContent( vCOFINSCOFINSQTDE );

					if ( impConfig )
					{
						aliquota = Double.valueOf( cqtde.getvAliqProd() );
						// Per-unit rates in this branch use four decimals, so 0.7 becomes 0.7000.
						valorAliqFormat = formatarValor( "%.4f", aliquota );
						vCOFINS_valor = vBC_valor * ( aliquota / 100 );
					}

					CSTCOFINSQTDE.setText( formatarValor( "%02d", Integer.valueOf( cqtde.getCST() ) ) );
					qBCProdCOFINSQTDE.setText( String.valueOf( qProd_valor ) );
					vAliqProdCONFISQTDE.setText( valorAliqFormat );
					vCOFINSCOFINSQTDE.setText( formatarValor( "%.2f", vCOFINS_valor ) );
				}

				else if ( escolha_cofins.equals( "COFINSNT" ) )
				{
					CofinsNtAuxiliar cnt = (CofinsNtAuxiliar) cofins;

					Element COFINSNT = new Element( "COFINSNT", XSI_NAMESPACE );
					Element CSTCOFINSNT = new Element( "CST", XSI_NAMESPACE );

					COFINS.addContent( COFINSNT );
					COFINSNT.addContent( CSTCOFINSNT );

					CSTCOFINSNT.setText( formatarValor( "%02d", Integer.valueOf( cnt.getCST() ) ) );
				}

				else if ( escolha_cofins.equals( "COFINSOUTR" ) )
				{
					CofinsOutrAuxiliar coutr = (CofinsOutrAuxiliar) cofins;

					Element COFINSOUTR = new Element( "COFINSOutr", XSI_NAMESPACE );
					Element CSTCOFINOUTR = new Element( "CST", XSI_NAMESPACE );
					Element vBCCOFINOUTR = new Element( "vBC", XSI_NAMESPACE );
					Element pCOFINSCOFINSOUTR = new Element( "pCOFINS", XSI_NAMESPACE );
					Element qBCProdCOFINSOUTR = new Element( "qBCProd", XSI_NAMESPACE );
					Element vAliqProdCOFINSOUTR = new Element( "vAliqProd", XSI_NAMESPACE );
					Element vCONFISCONFISOUTR = new Element( "vCOFINS", XSI_NAMESPACE );

					COFINS.addContent( COFINSOUTR );
					COFINSOUTR.addContent( CSTCOFINOUTR );
					// Same choice as PISOUTR: a non-empty pCOFINS gives the percentage form,
					// otherwise the per-unit form with a four-decimal vAliqProd.
					if ( !coutr.getpCOFINS().equals( "" ) )
					{
						aliquota = Double.valueOf( coutr.getpCOFINS() );
						COFINSOUTR.addContent( vBCCOFINOUTR );
						COFINSOUTR.addContent( pCOFINSCOFINSOUTR );

						vCOFINS_valor = vBC_valor * ( aliquota / 100 );
						valorAliqFormat = formatarValor( "%.2f", aliquota );

						vBCCOFINOUTR.setText( valorVbcFormat );
						pCOFINSCOFINSOUTR.setText( valorAliqFormat );
					}
					else
					{
						COFINSOUTR.addContent( qBCProdCOFINSOUTR );
						COFINSOUTR.addContent( vAliqProdCOFINSOUTR );

						aliquota = Double.valueOf( coutr.getvAliqProd() );
						valorAliqFormat = formatarValor( "%.4f", aliquota );
						vCOFINS_valor = vBC_valor * aliquota;

						qBCProdCOFINSOUTR.setText( String.valueOf( qProd_valor ) );
						vAliqProdCOFINSOUTR.setText( valorAliqFormat );
					}
					COFINSOUTR.addContent( vCONFISCONFISOUTR );
					vCONFISCONFISOUTR.setText( formatarValor( "%.2f", vCOFINS_valor ) );
					CSTCOFINOUTR.setText( coutr.getCST() );
				}

				else if ( escolha_cofins.equals( "COFINSST" ) )
				{
					CofinsStAuxiliar csst = (CofinsStAuxiliar) cofins;

					Element COFINSST = new Element( "COFINSST", XSI_NAMESPACE );
					Element vBCCOFINSST = new Element( "vBC", XSI_NAMESPACE );
					Element pCOFINSCOFINSST = new Element( "pCOFINS", XSI_NAMESPACE );
					Element qBCProdCOFINSST = new Element( "qBCProd", XSI_NAMESPACE );
					Element vAliqProdCOFINSST = new Element( "vAliqProd", XSI_NAMESPACE );
					Element vCOFINSCOFINSST = new Element( "vCOFINS", XSI_NAMESPACE );

					COFINS.addContent( COFINSST );
					COFINSST.addContent( vBCCOFINSST );
					COFINSST.addContent( pCOFINSCOFINSST );
					COFINSST.addContent( qBCProdCOFINSST );
					COFINSST.addContent( vAliqProdCOFINSST );
					COFINSST.addContent( vCOFINSCOFINSST );

					aliquota = Double.valueOf( csst.getpCOFINS() );
					if ( !( aliquota == 0 ) )
					{
						vCOFINS_valor = vBC_valor * ( aliquota / 100 );
						vBCCOFINSST.setText( valorVbcFormat );
						pCOFINSCOFINSST.setText( csst.getpCOFINS() );
					}
					else
					{
						aliquota = Double.valueOf( csst.getvAliqProd() );
						vCOFINS_valor = vBC_valor + aliquota;
						qBCProdCOFINSST.setText( String.valueOf( qProd_valor ) );
						vAliqProdCOFINSST.setText( valorAliqFormat );
					}
					vCOFINSCOFINSST.setText( String.valueOf( formatarValor( "%.2f", vCOFINS_valor ) ) );
				}
			}

			// Possui restrição para não ser usada em conjunto com ICMS
			if ( escolha_iss != ( "" ) )
			{

				// ISS and ICMS exclude each other. A non-empty escolha_icms throws here before det
				// is attached, so the item and its totals are dropped.
				if ( !escolha_icms.equals( "" ) )
				{
					throw new TelleviaException( "Erro de parâmetro: ISS não pode ser utilizado em conjunto com ICMS." );
				}
				else
				{
					Element ISSQN = new Element( "ISSQN", XSI_NAMESPACE );
					Element vBCSQN = new Element( "vBC", XSI_NAMESPACE );
					Element vAliqSQN = new Element( "vAliq", XSI_NAMESPACE );
					Element vISSQNSQN = new Element( "vISSQN", XSI_NAMESPACE );
					Element cMunFgSQN = new Element( "cMunFG", XSI_NAMESPACE );
					Element cListServSQN = new Element( "cListServ", XSI_NAMESPACE );
					Element cSitTribSQN = new Element( "cSitTrib", XSI_NAMESPACE );

					imposto.addContent( ISSQN );
					ISSQN.addContent( vBCSQN );
					ISSQN.addContent( vAliqSQN );
					ISSQN.addContent( vISSQNSQN );
					ISSQN.addContent( cMunFgSQN );
					ISSQN.addContent( cListServSQN );
					ISSQN.addContent( cSitTribSQN );

					aliquota = valorAliqFormat.equals( "" ) ? Double.valueOf( iss.getvAliq() ) : aliquota;
					vISS_valor = vBC_valor * ( aliquota / 100 );

					vBCSQN.setText( valorVbcFormat );
					vAliqSQN.setText( formatarValor( "%.2f", aliquota ) );
					vISSQNSQN.setText( String.valueOf( formatarValor( "%.2f", vISS_valor ) ) );
					// cMunFG for ISS comes from the opening record's pszcMun, not from the issuer
					// configuration.
					cMunFgSQN.setText( Utils.procurarTagPersistencia( "pszcMun", abertura ) );
					cListServSQN.setText( iss.getcListServ() );

				}
			}

			if( habilitar.equals( "2" ) || habilitar.equals("3") || habilitar.equals( "4" ))
			{
				det.addContent( infAdProd );
			}

			 // Applies the percentages returned by NFCe.retInfoNcm to vbc_auxi: federal, state
			 // and, when the issuer has a municipal registration in EMIT\IM, municipal. Example: a
			 // base of 100.00 with ALIQNAC 13.45 and ALIQEST 18.00 gives 13.45 federal, 18.00
			 // state and vTotTrib 31.45.
			 if ( habilitar.equals( "1" ) || habilitar.equals( "2" ) || habilitar.equals( "3" ) || habilitar.equals( "4" ) )
			{
				Double mun = null;
				// Tratamento para padrão de tabela com o parâmetro não cadastrado no item
				if ( tabela == null && !configLei )
				{
					tabela = NFCe.tratarTabela();
					if ( tabela != null )
					{
						String posicoes_str = NFCe.pesquisarValor( "NFCE\\LEIDOIMPOSTO\\ColunasArquivo", 1 );
						posi_array = posicoes_str.split( ";" );
					}
					else
					{
						throw new TelleviaException( "Nem todas as vendas estão configuradas de acordo com a lei do imposto e o seu dispositivo não possui a tabela referência." );
					}

				}

				HashMap<String, String> retTabela;

				Double percent;

				if ( configLei )
				{
					retTabela = NFCe.retInfoNcm( venda );
				}
				else
				{
					retTabela = NFCe.retInfoNcm( ncm, tabela, posi_array );
				}

				// Origins null, 0, 3, 4 and 5 take ALIQNAC, and other origins take ALIQIMP. A null
				// map from retInfoNcm makes every percentage 0.
				if ( orig_str == null || orig_str.equals( "0" ) || orig_str.equals( "3" ) || orig_str.equals( "4" ) || orig_str.equals( "5" ) )
				{
					percent = ( retTabela == null ? 0 : Double.valueOf( retTabela.get( "ALIQNAC" ) ) );
				}
				else
				{
					percent = ( retTabela == null ? 0 : Double.valueOf( retTabela.get( "ALIQIMP" ) ) );
				}

				Double fed = vbc_auxi * ( percent / 100 );
				vtotTrib_valor = fed;
				percent = ( retTabela == null ? 0 : Double.valueOf( retTabela.get( "ALIQEST" ) ) );
				Double est = vbc_auxi * ( percent / 100 );
				vtotTrib_valor = vtotTrib_valor + est;

				// mun stays null without a municipal registration. The text below formats it only
				// in the case where it was set.
				String valorIM = Utils.pesquisarValor( "EMIT\\IM", 1 );
				if ( !valorIM.equals( "" ) )
				{
					percent = ( retTabela == null ? 0 : Double.valueOf( retTabela.get( "ALIQMUN" ) ) );
					mun = vbc_auxi * ( percent / 100 );
					vtotTrib_valor = vtotTrib_valor + mun;
				}

				// Example text: "Trib aprox R$:   13.45 Federal , 18.00 Estadual Fonte: IBPT/RS".
				infoAdic_str = "Trib aprox R$:   " + formatarValor( "%.2f", fed ) + " Federal , " + formatarValor( "%.2f", est ) + " Estadual";
				infoAdic_str = !valorIM.equals( "" ) ? infoAdic_str + " e " + formatarValor( "%.2f", mun ) + " Municipal Fonte: IBPT/RS" : infoAdic_str + " Fonte: IBPT/RS";
			}

			// det is attached only now, after every check that can throw, and it takes nItem as
			// given; numbering is not checked here.
			infNFe.addContent( det );
			det.setAttribute( "nItem", String.valueOf( nItem ) );
			// When infAdProd was not attached, setting its text has no effect on the output.
			infAdProd.setText( infoAdic_str );
			vTotTrib.setText( formatarValor( "%.2f", vtotTrib_valor ) );

			// Base, ICMS, PIS, COFINS, ISS and vTotTrib are rounded to two decimals per item
			// before summing, so each header total matches the sum of the printed item values: two
			// items of 0.333 add up to 0.66, not 0.67. vProd, discount and addition are summed
			// unrounded. Double.valueOf can parse the text because formatarValor turns commas into
			// dots.
			vbcTotal = vbcTotal + Double.valueOf( formatarValor( "%.2f", vBC_valor ) );
			vicmsTotal = vicmsTotal + Double.valueOf( formatarValor( "%.2f", vICMS_valor ) );
			vicmsDesonTotal = vicmsDesonTotal + vIMCSDeson_valor;
			vpisTotal = vpisTotal + Double.valueOf( formatarValor( "%.2f", vPis_valor ) );
			vcofinsTotal = vcofinsTotal + Double.valueOf( formatarValor( "%.2f", vCOFINS_valor ) );
			vissTotal = vissTotal + Double.valueOf( formatarValor( "%.2f", vISS_valor ) );
			vprodTotal = vprodTotal + vProd_valor;
			vdescTotal = vdescTotal + vDescAcres;
			voutroTotal = voutroTotal + vOutro_valor;
			vtotTrib = vtotTrib + Double.valueOf( formatarValor( "%.2f", vtotTrib_valor ) );

			// Appends "base;ICMS;PIS;COFINS|" for this item to slot 8 of Utils.indicesInfoEst,
			// then rewrites the whole accumulated string. A += on a null slot starts the text with
			// "null", which replaceAll removes, and zero fields are blanked, so
			// 10.00;1.80;0.00;0.00| becomes 10.00;1.80;;|.
			Utils.indicesInfoEst[8] += formatarValor( "%.2f", vBC_valor ) + ";" + formatarValor( "%.2f", vICMS_valor ) + ";" + formatarValor( "%.2f", vPis_valor ) + ";" + formatarValor( "%.2f", vCOFINS_valor ) + "|";
			Utils.indicesInfoEst[8] = Utils.indicesInfoEst[8].replaceAll( "null", "" ).replace( ";0.00;", ";;" ).replace( ";0.00|", ";|" );

		}

	}

	/**
	 * Writes the total group from the accumulated fields, sets vnfTotal, and appends transp with
	 * modFrete 9. Run it once, after the last vincularDet; a second call would re-attach transp,
	 * which JDOM rejects.
	 */
	public void vincularTotal()
	{
		// TAG: Total
		Element total = new Element( "total", XSI_NAMESPACE );

		// A non-empty escolha_icms selects ICMSTot; otherwise ISSQNtot is written.
		if ( !escolha_icms.equals( "" ) )
		{
			Element ICMSTot = new Element( "ICMSTot", XSI_NAMESPACE );
			Element vBCTot = new Element( "vBC", XSI_NAMESPACE );
			Element vICMSTot = new Element( "vICMS", XSI_NAMESPACE );
			Element vBCSTTot = new Element( "vBCST", XSI_NAMESPACE );
			Element vSTTot = new Element( "vST", XSI_NAMESPACE );
			Element vProdTot = new Element( "vProd", XSI_NAMESPACE );
			Element vFretTot = new Element( "vFrete", XSI_NAMESPACE );
			Element vSegTot = new Element( "vSeg", XSI_NAMESPACE );
			Element vDescTot = new Element( "vDesc", XSI_NAMESPACE );
			Element vIITot = new Element( "vII", XSI_NAMESPACE );
			Element vIPITot = new Element( "vIPI", XSI_NAMESPACE );
			Element vPISTot = new Element( "vPIS", XSI_NAMESPACE );
			Element vCOFINSTot = new Element( "vCOFINS", XSI_NAMESPACE );
			Element vOutroTot = new Element( "vOutro", XSI_NAMESPACE );
			Element vNFTot = new Element( "vNF", XSI_NAMESPACE );
			Element vICMSDesonTot = new Element( "vICMSDeson", XSI_NAMESPACE );
			Element vTotTrib = new Element( "vTotTrib", XSI_NAMESPACE );

			infNFe.addContent( total );
			// vICMSDeson is attached right after vICMS, ahead of vBCST. vTotTrib, when enabled,
			// goes last, after vNF.
			total.addContent( ICMSTot );
			ICMSTot.addContent( vBCTot );
			ICMSTot.addContent( vICMSTot );
			ICMSTot.addContent( vICMSDesonTot );
			ICMSTot.addContent( vBCSTTot );
			ICMSTot.addContent( vSTTot );
			ICMSTot.addContent( vProdTot );
			ICMSTot.addContent( vFretTot );
			ICMSTot.addContent( vSegTot );
			ICMSTot.addContent( vDescTot );
			ICMSTot.addContent( vIITot );
			ICMSTot.addContent( vIPITot );
			ICMSTot.addContent( vPISTot );
			ICMSTot.addContent( vCOFINSTot );
			ICMSTot.addContent( vOutroTot );
			ICMSTot.addContent( vNFTot );

			// habilitar is read from configuration only on first use and then kept for the life of
			// the instance.
			habilitar = habilitar == null ? NFCe.pesquisarValor( "NFCE\\LEIDOIMPOSTO\\Habilitar", 1 ) : habilitar;

			if ( habilitar.equals( "1" ) || habilitar.equals( "2" ) || habilitar.equals( "3" ) || habilitar.equals( "4" ) )
			{
				ICMSTot.addContent( vTotTrib );
				vTotTrib.setText( formatarValor( "%.2f", vtotTrib ) );
			}

			// Sem SAT habilitado, o ICMS desonerado é abatido do vNF
			if ( Utils.pesquisarValor( "CONFIGURACAO\\HabilitarSAT", 1 ).equals( "0" ) )
			{
				// Example: vProd 10.00, vDesc 2.00, vOutro 0.50 and vICMSDeson 1.00 give vNF 7.50
				// here and 8.50 in the other branch. vincularPagamento caps every payment by
				// vnfTotal, so this method must run before the payments.
				vnfTotal = vprodTotal - vdescTotal + voutroTotal - vicmsDesonTotal;
			}
			else
			{
				vnfTotal = vprodTotal - vdescTotal + voutroTotal;
			}

			vBCTot.setText( formatarValor( "%.2f", vbcTotal ) );
			vICMSTot.setText( formatarValor( "%.2f", vicmsTotal ) );
			// vBCST, vST, vFrete, vSeg, vII and vIPI are fixed at 0.00.
			vBCSTTot.setText( "0.00" );
			vSTTot.setText( "0.00" );
			vProdTot.setText( formatarValor( "%.2f", vprodTotal ) );
			vFretTot.setText( "0.00" );
			vSegTot.setText( "0.00" );
			vDescTot.setText( formatarValor( "%.2f", vdescTotal ) );
			vIITot.setText( "0.00" );
			vPISTot.setText( formatarValor( "%.2f", vpisTotal ) );
			vCOFINSTot.setText( formatarValor( "%.2f", vcofinsTotal ) );
			vOutroTot.setText( formatarValor( "%.2f", voutroTotal ) );
			vNFTot.setText( formatarValor( "%.2f", vnfTotal ) );
			vIPITot.setText( "0.00" );
			vICMSDesonTot.setText( formatarValor( "%.2f", vicmsDesonTotal ) );
		}
		else
		{
			Element ISSQNtot = new Element( "ISSQNtot", XSI_NAMESPACE );
			Element vServ = new Element( "vServ", XSI_NAMESPACE );
			Element vBC = new Element( "vBC", XSI_NAMESPACE );
			Element vISS = new Element( "vISS", XSI_NAMESPACE );
			Element vPIS = new Element( "vPIS", XSI_NAMESPACE );
			Element vCOFINS = new Element( "vCOFINS", XSI_NAMESPACE );

			infNFe.addContent( total );
			total.addContent( ISSQNtot );
			ISSQNtot.addContent( vServ );
			ISSQNtot.addContent( vBC );
			ISSQNtot.addContent( vISS );
			ISSQNtot.addContent( vPIS );
			ISSQNtot.addContent( vCOFINS );

			// Without ICMS, vnfTotal ignores vICMSDeson, so vProd 10.00, vDesc 2.00 and vOutro
			// 0.50 give 8.50. vServ is fixed at 0, and this branch writes no vNF element.
			vnfTotal = vprodTotal - vdescTotal + voutroTotal;

			vServ.setText( "0" );
			vBC.setText( formatarValor( "%.2f", vbcTotal ) );
			vISS.setText( formatarValor( "%.2f", vissTotal ) );
			vPIS.setText( formatarValor( "%.2f", vpisTotal ) );
			vCOFINS.setText( formatarValor( "%.2f", vcofinsTotal ) );

		}

		// transp, with modFrete 9, follows total in both branches.
		infNFe.addContent( transp );
		transp.addContent( modFrete );
		modFrete.setText( "9" );
	}

	/**
	 * Adds a transporta block under the shared transp element, reading the tagged record
	 * parametro. A document of 11 characters becomes CPF and one of 14 becomes CNPJ; any other
	 * length writes neither but still writes name, IE, address, city and UF. These values are
	 * filled only when at least one of the six tags is non-empty.
	 */
	public void vincularTransp( String[] parametro )
	{
		Element transporta = new Element( "transporta", XSI_NAMESPACE );
		Element cnpj_Transp = new Element( "CNPJ", XSI_NAMESPACE );
		Element cpf_Transp = new Element( "CPF", XSI_NAMESPACE );
		Element xNome_Transp = new Element( "xNome", XSI_NAMESPACE );
		Element IE_Transp = new Element( "IE", XSI_NAMESPACE );
		Element xEnder_Transp = new Element( "xEnder", XSI_NAMESPACE );
		Element xMun_Transp = new Element( "xMun", XSI_NAMESPACE );
		Element UF_Transp = new Element( "UF", XSI_NAMESPACE );

		// transporta is attached before the emptiness check, so it is present even when every tag
		// is empty.
		transp.addContent( transporta );

		String xNome = Utils.procurarTagPersistencia( "pszNome", parametro );
		String IE = Utils.procurarTagPersistencia( "pszIE", parametro );
		String xMun = Utils.procurarTagPersistencia( "pszMunicipio", parametro );
		String xEnd = Utils.procurarTagPersistencia( "pszEndereco", parametro );
		String UF = Utils.procurarTagPersistencia( "pszUF", parametro );
		String cnpj_cpf = Utils.procurarTagPersistencia( "pszCPF_CNPJ", parametro );

		// Concatenating the six values and testing the result for empty is true only when each of
		// them is empty.
		String completo = xNome + IE + xMun + xEnd + UF + cnpj_cpf;

		if ( !completo.equals( "" ) )
		{
			if ( cnpj_cpf.length() == 11 )
			{
				transporta.addContent( cpf_Transp );
				cpf_Transp.setText( cnpj_cpf );
			}
			else if ( cnpj_cpf.length() == 14 )
			{
				transporta.addContent( cnpj_Transp );
				cnpj_Transp.setText( cnpj_cpf );
			}
			transporta.addContent( xNome_Transp );

			transporta.addContent( IE_Transp );
			transporta.addContent( xEnder_Transp );
			transporta.addContent( xMun_Transp );
			transporta.addContent( UF_Transp );

			xNome_Transp.setText( xNome );
			IE_Transp.setText( IE );
			xEnder_Transp.setText( xEnd );
			xMun_Transp.setText( xMun );
			UF_Transp.setText( UF );
		}
	}

	/**
	 * Adds one pag group per call and returns the running amount paid; the caller passes the
	 * previous return value back in, starting from 0. Each payment is cut to what remains of
	 * vnfTotal: with vnfTotal 50.00, a first payment of 30.00 returns 30.00, and a second of 40.00
	 * is written as 20.00 and returns 50.00.
	 */
	public double vincularPagamento( double valorPago, String[] pagamento )
	{
		Element pag = new Element( "pag", XSI_NAMESPACE );
		Element tPag = new Element( "tPag", XSI_NAMESPACE );
		Element vPag = new Element( "vPag", XSI_NAMESPACE );

		infNFe.addContent( pag );
		pag.addContent( tPag );
		pag.addContent( vPag );

		// pszValor must parse as a double with a dot separator.
		double valorPagAtual = Double.valueOf( Utils.procurarTagPersistencia( "pszValor", pagamento ) );

		if ( valorPago + valorPagAtual > vnfTotal )
		{
			valorPagAtual = vnfTotal - valorPago;
		}
		valorPago = valorPago + valorPagAtual;

		String pagDesc = Utils.procurarTagPersistencia( "pszFormaPgto", pagamento );

		// Numeric codes are used as they are, and a description is mapped to its index by
		// Utils.indicesPagamento. An empty value matches the digit pattern and then throws
		// NumberFormatException in Integer.valueOf.
		if ( !pagDesc.matches( "[0-9]*" ) )
		{
			pagDesc = String.valueOf( Utils.indicesPagamento( pagDesc ) );
		}

		int pagInt = Integer.valueOf( pagDesc );
		// %02d pads the code to two digits, so 3 becomes 03.
		pagDesc = String.format( "%02d", pagInt ).replace( ",", "." );

		tPag.setText( pagDesc );
		vPag.setText( formatarValor( "%.2f", valorPagAtual ) );

		return valorPago;
	}

	/**
	 * Appends infAdic with infAdFisco before infCpl, each trimmed. A MSGCONT entry in parametro
	 * takes precedence over the pszInfoAdic tag, and the map itself must not be null.
	 */
	public void vincularEncerramento( String[] encerramento, HashMap<String, String> parametro )
	{
		Element infAdic = new Element( "infAdic", XSI_NAMESPACE );
		Element infCpl = new Element( "infCpl", XSI_NAMESPACE );
		Element infAdFisco = new Element( "infAdFisco", XSI_NAMESPACE );

		String info_adic = parametro.get( "MSGCONT" );
		info_adic = info_adic == null ? Utils.procurarTagPersistencia( "pszInfoAdic", encerramento ) : info_adic;

		String info_fisc = Utils.procurarTagPersistencia( "pszInfoFisco", encerramento );

		if ( info_adic != "" || info_fisc != "" )
		{
			infNFe.addContent( infAdic );
			if ( info_fisc != "" )
			{
				infAdic.addContent( infAdFisco );
				infAdFisco.setText( info_fisc.trim() );
			}
			if ( info_adic != "" )
			{
				infAdic.addContent( infCpl );
				infCpl.setText( info_adic.trim() );
			}
		}
	}

	/**
	 * Formats with String.format in the default locale, then turns commas into dots, so a locale
	 * with a decimal comma still yields 1234.50 for 1234.5. No grouping flag is used, so the only
	 * comma is the decimal one, and the text can be parsed back with Double.valueOf when totals
	 * are summed.
	 */
	String formatarValor( String parametro, Double ValorChave )
	{
		String retorno = String.format( parametro, ValorChave ).replace( ",", "." );
		return retorno;
	}

	/**
	 * This overload serves %02d for CST and payment codes. Integer formats contain no comma, so
	 * the replace leaves them as they are.
	 */
	String formatarValor( String parametro, Integer ValorChave )
	{
		String retorno = String.format( parametro, ValorChave ).replace( ",", "." );
		return retorno;
	}

}
