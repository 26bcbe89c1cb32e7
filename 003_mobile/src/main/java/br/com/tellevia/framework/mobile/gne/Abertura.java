/*
 * Handles the opening step of a persisted sale. verificaMaquina accepts only statuses 0, 5 or 6.
 * validarParametros checks each value's length by position and zero-pads CPF and CEP, returning
 * "tag#value|" text. gerarPersistencia writes a line prefixed "00*" to Persistencia.txt and sets
 * EstadoCFe to "1".
 */
package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import java.util.ArrayList;

class Abertura extends Persistencia{

    @Override
    void verificaMaquina()
    {
        try
        {
            verificarMaquinStatus("0,5,6");
        }
        catch(TelleviaException e)
        {
            // Any status error is rethrown with the opening-state message in front of the original
            // message.
            throw new TelleviaException("CF-e não em estado de abertura." + e.getMessage());
        }
    }

    @Override
    void gerarPersistencia(String novaLinha) {
        // gerarArquivo is given only this line, so earlier persisted content is not carried into
        // the file text here.
        textoPersistencia = "00*" + novaLinha;
        gerarArquivo(textoPersistencia, "Persistencia.txt");
        RegAlterarValor_NFCe("CONFIGURACAO\\EstadoCFe", "1");
        persistenciaMemoria_flag = true;
    }

    @Override
     String validarParametros(String[] tag, String[] valores)
    {
         String novoTextoPers = "";
         int tamMinimo = 0;
         int tamMaximo = 0;
         String paramCorrigido = "";
         ArrayList<String> retornoValores = new ArrayList<String>();

         // Bounds are matched to tags by position, so tag must hold at most nine entries in that
         // order; a tenth raises ArrayIndexOutOfBoundsException.
         int[] maximo_array = {11,60,60,60,60,7,60,2,8};
         int[] minimo_array = {11,2,2,1,1,7,2,2,8};

        for(int i = 0;i < tag.length; i++)
        {
            // Empty values skip every check but are still written, e.g. "pszCEP#|".
            if(!valores[i].equals(""))
            {
                String parametroAnalisado = tag[i];
                tamMaximo = maximo_array[i];
                tamMinimo = minimo_array[i];

                String expMatch = "." + "{" + tamMinimo + "," + tamMaximo + "}";
                boolean tamanhoAceito =  valores[i].matches(expMatch);
                // CPF and CEP are padded instead of length-checked: with max 8, "1234567" formats
                // as " 1234567" and becomes "01234567". Non-digit text throws
                // NumberFormatException.
                if(parametroAnalisado.equals("pszCPF") || parametroAnalisado.equals("pszCEP"))
                {
                    // Completa com zeros à esquerda até o tamanho máximo.
                    String condicao = "%" + tamMaximo + "d";
                    String valor_str = String.valueOf(valores[i]);

                    paramCorrigido = String.format(condicao, Long.valueOf(valor_str) ).replace(" ","0");
                    valores[i] = paramCorrigido;
                }
                else
                {
                    if(!tamanhoAceito)
                    {
                        throw new TelleviaException("Parametro" + tag[i] + " com formatação inválida.");
                    }
                }
            }
            retornoValores.add(valores[i]);
        }

        for(int i = 0;i < retornoValores.size(); i++)
        {
            // Example output for two tags: "pszCPF#00012345678|pszCEP#01234567|".
            novoTextoPers = novoTextoPers + tag[i] + "#" + retornoValores.get(i) + "|";
        }

         return novoTextoPers;
    }

    
}
