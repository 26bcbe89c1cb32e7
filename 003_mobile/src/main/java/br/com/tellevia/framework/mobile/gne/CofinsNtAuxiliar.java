/*
 * Holds the single CST field of the COFINSNT group, read or set by tag name; any tag other than
 * "CST" throws TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

class CofinsNtAuxiliar
    extends Tags
{

    String CST;

    public String getCST()
    {
        return CST;
    }

    public void setCST( String cST )
    {
        CST = cST;
    }

    @Override
    public char[] pesquisarTag( String tag )
        throws TelleviaException
    {
        // If CST was never set, valor becomes null and toCharArray throws NullPointerException.
        String valor = "";

        if ( tag.equals( "CST" ) )
        {
            valor = getCST();
        }
        else
        {
            throw new TelleviaException( "Tag não encontrada em <COFINSNT>" );
        }

        return valor.toCharArray();
    }

    @Override
    public void inserirTag( String tag, String valor )
        throws TelleviaException
    {
        if ( tag.equals( "CST" ) )
        {
            // Stores the value as given, null included, with no format check.
            setCST( valor );
        }
        else
        {
            throw new TelleviaException( "Tag não encontrada em <COFINSNT>" );
        }
    }
}
