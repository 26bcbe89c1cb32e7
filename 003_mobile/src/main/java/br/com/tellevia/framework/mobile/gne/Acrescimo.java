/*
 * Applies and cancels a surcharge on one item line of Persistencia.txt, found by regex using the
 * item index. Each path sets erro before throwing: -30 when no item line exists, -11 for an
 * unknown index, -20 when the item already has a value, -31 when the surcharge exceeds the item
 * total. verificaMaquina requires status "2".
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Acrescimo extends Processos 
{

    @Override
     void substituirTag(String index, String valor)
    {
        String persistencia = lerArquivoTexto("Persistencia.txt");
        // (?m)^ anchors at each line start, so index must be followed directly by "*". The loop
        // keeps the last match, and the lazy tail ends the match at the "|" after the surcharge
        // value.
        String procura = "(?m)^" + index + "\\*(.*?)\\|pszTipoDescAcresc\\#(.*?)\\|pszValorDescAcresc\\#(.*?)\\|(.*?)";
        Pattern p = Pattern.compile(procura);
        Matcher m = p.matcher(persistencia);
        String linha = "";
         while(m.find())
            {
                linha = m.group();
            }
         if(linha.equals(""))
         {
             // The same search without the index tells an empty list (-30) apart from a bad index
             // (-11).
             p = Pattern.compile("\\*(.*?)\\|pszTipoDescAcresc\\#(.*?)\\|pszValorDescAcresc\\#(.*?)\\|(.*?)");
             m = p.matcher(persistencia);
             linha = "";
             while(m.find())
            {
                linha = m.group();
            }
             if(linha.equals(""))
             {
                 erro = -30;
                 throw new TelleviaException("Lista não possui itens.");
             }
             erro = -11;
             throw new TelleviaException("Index passado é inexistente.");
         }
         // Rewrites only a value field that starts with "0", setting the type to the literal "A$":
         // "pszTipoDescAcresc#D|pszValorDescAcresc#0|" with valor "5" becomes
         // "pszTipoDescAcresc#A$|pszValorDescAcresc#5|".
         String linhaAtualizada = linha.replaceAll("pszTipoDescAcresc(.*?)\\|pszValorDescAcresc\\#0", "pszTipoDescAcresc#A\\$|pszValorDescAcresc\\#"+ valor);

         if(linha.equals(linhaAtualizada))
         {
             erro = -20;
             throw new TelleviaException("Item já possui desconto/acrescimo.");
         }

        // linha covers text only up to the surcharge value, so price and quantity must appear
        // before pszTipoDescAcresc on the line.
        String preco = separarValorTag("pszPrecoUnitario", linha);
        String qtd = separarValorTag("pszQuantidade", linha);
        // Price 10.00 and quantity 2 give 20.0; a surcharge of 25 is rejected, and 20 is allowed.
        Double valorFinal = (Double.valueOf(preco)) * (Double.valueOf(qtd));
        if(valorFinal < Double.valueOf(valor))
        {
            erro = -31;
            throw new TelleviaException("Valor acréscimo maior que o valor do item");
        }
         // String.replace swaps every identical occurrence of this line in the file.
         String novaPersistencia = persistencia.replace(linha, linhaAtualizada);
         gerarArquivo(novaPersistencia, "Persistencia.txt");
     }

    @Override
     void verificaMaquina()
    {
        try
        {
            verificarMaquinStatus("2");
        }
        catch (TelleviaException exc)
        {
            throw new TelleviaException("CFe não em estado de venda." + exc.getMessage());
        }
    }

    @Override
     void substituirTagCancela(String index) 
    {
        String persistencia = lerArquivoTexto("Persistencia.txt");
        // Only lines starting with "1" followed by the index and typed "A$" qualify; index "3"
        // matches lines beginning "13*".
        String procura = "(?m)^1" + index + "\\*(.*?)\\|pszTipoDescAcresc\\#A\\$\\|pszValorDescAcresc\\#(.*?)\\|(.*?)";

        Pattern p = Pattern.compile(procura);
        Matcher m = p.matcher(persistencia);
        String linha = "";
         while(m.find())
            {
               linha = m.group();
            }
         if(linha.equals(""))
         {
            // This fallback matches any "1" in the file, so -30 is raised only when the file has
            // no "1" character at all.
            p = Pattern.compile("1(.*?)");
            m = p.matcher(persistencia);
            
            while(m.find())
            {
                linha = m.group();
            }
            if(linha.equals(""))
            {
                erro = -30;
                throw new TelleviaException("Lista não tem itens vendidos.");
            }
            erro = -11;
            throw new TelleviaException("Index inexistente passado como parâmetro.");
         }       
         p = Pattern.compile("pszValorDescAcresc\\#(.*?)\\|");
         m = p.matcher(linha);
         String valorDesc;
         // Zera o acréscimo somente se nenhum valor encontrado já estiver zerado.
         do
         {
             // Reached once no value field equal to "#0|" was found; every value field on the line
             // is then zeroed, while the "A$" type is kept.
             if(!m.find())
             {
               String linhafim = linha.replaceAll("pszValorDescAcresc\\#(.*?)\\|", "pszValorDescAcresc#0|");
               persistencia = persistencia.replace(linha, linhafim);
               gerarArquivo(persistencia, "Persistencia.txt"); 
               return;
             }
             valorDesc = m.group();
         }
         while(!valorDesc.equals("pszValorDescAcresc#0|"));
         // Reached when a value field is already "pszValorDescAcresc#0|", meaning nothing is left
         // to cancel.
         throw new TelleviaException("Item não possui acrescimo");
     }
}
