package br.com.tellevia.framework.mobile.camera;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.tellevia.framework.mobile.camera.dependencies.ISendHandler;
import br.com.tellevia.framework.mobile.camera.dependencies.ViewfinderView;
import br.com.tellevia.framework.mobile.camera.dependencies.camera.CameraManager;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaScanException;

public class TelleviaScanner implements ISendHandler, SurfaceHolder.Callback {	
    private SurfaceView surface;
    private boolean hasSurface;
    private TelleviaConfigScanner conf;
    private Activity parentAct;
    private FrameLayout container;
    //Objetos que mostram visualmente as coisas
	private ViewfinderView viewfinderView;
	private TextView statusView;
	
	
	private TelleviaDecoder decoder;
	
	//Caso a leitura seja assincrona.
	private Handler lerCodigoHandler;
	private String nomeFachada = "TelleviaScanner";
	
	//Objetos de sincronização
	private static Object objSync = new Object();
	
	private TelleviaScanner(Activity parent,FrameLayout container,String nomeInstancia,TelleviaConfigScanner config) {	
		nomeFachada = nomeInstancia;
		log(110, "Faz novo Scanner");
		
		hasSurface = false;
		
		//Guarda os parâmetros
		parentAct = parent;
		conf = config;
		this.container = container;
		// parentAct and conf must already be assigned, because the decoder constructor calls
		// getParentActivity() and reads conf.
		decoder = new TelleviaDecoder(this, conf);
		
		
		CameraManager.init(parentAct.getApplication(),container,conf);
			
		
		//Cria os objetos de apresentação (View)		
		statusView = new TextView(parentAct, null);
		viewfinderView = new ViewfinderView(parentAct);
		
		surface = new SurfaceView(parentAct);
		SurfaceHolder surfaceHolder = surface.getHolder();		
		surfaceHolder.addCallback(this);
		// The push-buffers type is required for camera preview surfaces on older Android versions
		// and is ignored on newer ones.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		//Nessa hora adiciona o surface view e view finder no container especificado.
		container.addView(surface);
		container.addView(viewfinderView);
		container.addView(statusView);
			
		statusView.setTextColor(Color.WHITE);
		statusView.setGravity(Gravity.CENTER_HORIZONTAL);
		
		log(111,"Novo Scanner criado!");
	}
	/**
	 * The level is ignored, and every message goes to Log.d under the instance name.
	 */
	private void log(int level, String msgLog) {
		Log.d(nomeFachada, msgLog);
	}
	/**
	 * Método inicializar(Activity parent,FrameLayout container).
	 * 
	 * Inicializa o scanner com as configurações padrões do Tellevia Framework.
	 *
	 * @param parent Activity pai que solicitou o uso do objeto TelleviaScanner.
	 * @param container FrameLayout que conterá o preview dos objetos TelleviaScanner
	 * @throws TelleviaScanException 
	 */
	public static TelleviaScanner inicializar(Activity parent,FrameLayout container) throws TelleviaScanException {
		return inicializar(parent, container, "SCANNER","");
	}
	
	/**
	 * Método inicializar(Activity parent,FrameLayout container,String).
	 * 
	 * Inicializa o scanner com as configurações especificadas no parâmetro parametroInicializacao.
	 *
	 * @param parent Activity pai que solicitou o uso do objeto TelleviaScanner.
	 * @param container FrameLayout que conterá o preview.
	 * @param parametroInicializacao Parâmetro de inicialização contendo o identificador @SCAN e os parâmetros de configuração.
	 * @throws TelleviaScanException
	 */
	public static TelleviaScanner inicializar(Activity parent,FrameLayout container,String parametroInicializacao) throws TelleviaScanException {
		// "" is not null, so the log tag is not replaced with "SCANNER".
		return inicializar(parent, container,"", parametroInicializacao);
	}
	
	/**
	 * Método inicializar(Activity parent,FrameLayout container,String,String).
	 * @param parent Activity pai que solicitou o uso do objeto TelleviaScanner.
	 * @param container FrameLayout que conterá o preview.
	 * @param nomeInstancia String que guarda o nome da instância, usada como tag do log.
	 * @param parametroInicializacao String contendo os parâmetros de configuração que está contida no identificador de configuração @SCAN.
	 * @return Um objeto TelleviaScanner válido, ou null se houver erro e TRATAEXCECAO não estiver ativo.
	 * @throws TelleviaScanException
	 */
	public static TelleviaScanner inicializar(Activity parent,FrameLayout container,String nomeInstancia,String parametroInicializacao) throws TelleviaScanException {
		try {			
			if(nomeInstancia == null)
				nomeInstancia = "SCANNER";
			
			//Inicializa os objetos de configuração
			TelleviaConfigScanner conf = initConfs(parametroInicializacao,new TelleviaConfigScanner());			
			return new TelleviaScanner(parent,container, nomeInstancia,conf);
		} catch(TelleviaScanException dse){
			// No conf exists after initConfs fails, so TRATAEXCECAO is read again from the raw
			// string. For "@SCAN(TRATAEXCECAO=true;X=1)", the text after the first "=" is
			// "TRUE;X=1)" once uppercased, so the exception is rethrown; otherwise null is
			// returned. The search for the key is case-sensitive here.
			int pos = parametroInicializacao.indexOf("TRATAEXCECAO");
			if(pos != -1) {
				//Recebe a string de tratamento do Scan
				String par =  parametroInicializacao.substring(pos);
				par =  par.substring(par.indexOf("=")+1);
				par = par.toUpperCase();
				
				if(par.startsWith("TRUE")) {
					throw dse;
				}
				else
					return null;
			}
			else
				return null;
		} catch(Exception e) {
			int pos = parametroInicializacao.indexOf("TRATAEXCECAO");
			if(pos != -1) {
				//Recebe a string de tratamento do Scan
				String par =  parametroInicializacao.substring(pos);
				par =  par.substring(par.indexOf("=")+1);
				par = par.toUpperCase();
				
				if(par.startsWith("TRUE")) {
					throw new TelleviaException("Não pôde construir o Scaner.[CAUSE : "+e.getMessage()+"]");
				}
				else
					return null;
			}
			else
				return null;
		}
	}
	private static TelleviaConfigScanner initConfs(String parametroInicializacao, TelleviaConfigScanner defaultConf) throws TelleviaScanException {
		// An empty string returns the given configuration unchanged.
		if(parametroInicializacao.equals("")) return defaultConf;
		if(parametroInicializacao.startsWith("@")) {
					
			int iniScanner = -1;
			String strConfScan = "";
			String[] argsConf;
			
			iniScanner = parametroInicializacao.indexOf("@SCAN");			
			if(iniScanner != -1) {				
				// Text before "@SCAN" is ignored, and only the part up to the first ")" is parsed.
				strConfScan = parametroInicializacao.substring(iniScanner);
				if(strConfScan.indexOf("(") != -1 && strConfScan.indexOf(")") != -1) {
					strConfScan = strConfScan.substring(0,strConfScan.indexOf(")") +1);					
				}
				else {
					throw new TelleviaScanException("Formatação incorreta. Não foi identificado o '(' e o ')' que delimitam o identificador de configuração @SCAN");	
				}	
							
				//Separa os parâmetros que estão entre os delimitadores () e separados por ;
				//Exemplo: @SCAN(COPYTOCLIPBOARD=TRUE;VIBRATEONDECODED=FALSE) resulta em
				//["", "", "COPYTOCLIPBOARD=TRUE", "VIBRATEONDECODED=FALSE"], por isso os parâmetros começam no índice 2.
				argsConf = strConfScan.split("@SCAN|\\(|\\)|;");
				
				if(argsConf.length < 3)
					throw new TelleviaScanException("Não foi encontrado parâmetros para o identificador @SCAN. Pelo menos um deve ser configurado.");
								
				for (int i = 2; i < argsConf.length; i++) {
					if(argsConf[i].trim().equals(""))
						throw new TelleviaScanException("Parâmetro de inicialização incorreto! Cheque o parâmetro "+(i-1)+" do identificador @SCAN.");
					
					// Each entry needs exactly one "=". "TIPOCODIGO=" splits into one element and
					// "A=B=C" into three, and both are rejected. Code lists inside TIPOCODIGO must
					// use commas, because ";" ends the entry.
					String[] valores = argsConf[i].split("=");
					if(valores.length != 2)
						throw new TelleviaScanException("Parâmetro de inicialização incorreto! Cheque o parâmetro "+(i-1)+" do identificador @SCAN.");
					
					// Only the key is uppercased; the value is trimmed and passed as written.
					// Entries before a failing one remain applied to defaultConf.
					defaultConf.defineConfiguracao(valores[0].toUpperCase().trim(), valores[1].trim());
				}				
				return defaultConf;
			}
			else {	
				throw new TelleviaScanException("Identificador de Scan não encontrado!");
			}
		} else {
			throw new TelleviaScanException("Não foi encontrado um identificador de configuração inciado por '@'.");
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	    
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Decoding and the camera stop whenever the preview surface is destroyed.
		finalizarLeitura();		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}
	int lerCodigoDeBarras(String[] tipoCodigoLido,String[] codigoLido) throws TelleviaScanException {
		return -1;
	}		
	public int lerCodigoDeBarrasAssincrono(Handler callBack) throws TelleviaScanException {		
        int retornoFuncao = 0;
        try {

            log(100, "Lendo Assincronamente...");
            lerCodigoHandler = callBack;

            synchronized (objSync) {
                // hasSurface marks a reading that has already started. While it is true, further
                // calls only replace the callback handler.
                if (!hasSurface) {
                    hasSurface = true;
                    resetStatusView();
                    log(100, "Iniciando Camera...");
                    int rotation = parentAct.getWindowManager().getDefaultDisplay().getRotation();
                    if (CameraManager.get() == null)
                        CameraManager.init(parentAct.getApplication(), container, conf);

                    CameraManager.get().openDriver(rotation, surface.getHolder());
                    log(100, "Iniciando Decode...");
                    decoder.startDecoding();
                }
            }

        } catch (Exception e) {
            hasSurface = false;
            if (conf.isTrataExcecao()) {
                throw new TelleviaException("Falha na inicialização da leitura.[CAUSE : " + e.getMessage() + "]");
            } else {
                retornoFuncao = -1;
            }

        }
        return retornoFuncao;
    }
	public int finalizarLeitura() throws TelleviaScanException{
        int retornoFuncao = 0;
        try {
            // This is cleared first so that the next lerCodigoDeBarrasAssincrono reopens the
            // camera.
            hasSurface = false;
            if (decoder != null)
                decoder.stopDecoding();

            if (CameraManager.get() != null)
                CameraManager.get().closeDriver();

            // This clears the result bitmap left by the last decode.
            viewfinderView.drawResultBitmap(null);
        } catch (Exception e) {
            if (conf.isTrataExcecao()) {
                throw new TelleviaException("Falha na finalização da leitura.[CAUSE : " + e.getMessage() + "]");
            } else {
                retornoFuncao = -1;
            }
        }
        return retornoFuncao;
    }
	
/***************************************
 *  Conjunto de Métodos GET e SETs	    *
 ***************************************/
	ViewfinderView getViewfinderView() {
		return viewfinderView;
	}
	CameraManager getCameraManager() {
		return CameraManager.get();
	}	
	TelleviaDecoder getDecode() {
		return decoder;
	}
	Activity getParentActivity() {
		return parentAct;
	}
	void setStatusText(String textToCharge) {
		statusView.setText(textToCharge);
	}
	@Override
	public Handler getHandler() {
		return decoder.getHandler();
	}
	Handler getCallBackHandle() {
		return lerCodigoHandler;
	}
	void resetStatusView() {
		statusView.setText("Pronto para Ler o Codigo de barras...");
		statusView.setVisibility(View.VISIBLE);
		viewfinderView.setVisibility(View.VISIBLE);
	}
	void drawViewfinder() {
		if (decoder.isDecoding()) {
			viewfinderView.drawViewfinder();
		}
	}
	void continueLeitura() {
		resetStatusView();

		decoder.startDecoding();
		viewfinderView.drawViewfinder();
	}
	public int confParametros(String paramConf) throws TelleviaScanException {
        int retornoFuncao = 0;
        try {
            // conf is updated in place. With an empty string it stays the same, but the decoder
            // and camera manager are still rebuilt.
            conf = initConfs(paramConf, conf);
            boolean isDecoding = false;
            if (decoder.isDecoding()) {
                finalizarLeitura();
                isDecoding = true;
            }
            // The decoder copies beep and format settings when it is built, so it has to be
            // rebuilt after the configuration changes.
            decoder = new TelleviaDecoder(this, conf);
            CameraManager.init(parentAct.getApplication(), container, conf);
            // Reading restarts only if it was active before, and it uses the last callback
            // handler.
            if (isDecoding)
                lerCodigoDeBarrasAssincrono(lerCodigoHandler);
        } catch (TelleviaScanException dse) {
            // A TRATAEXCECAO value set earlier in the same string already takes effect here.
            if (conf.isTrataExcecao())
                throw dse;
            else
                retornoFuncao = -1;
        } catch (Exception e) {
            if (conf.isTrataExcecao())
                throw new TelleviaException("Falha na configuração de parâmetros.[CAUSE : " + e.getMessage() + "]");
            else
                retornoFuncao = -1;
        }
        return retornoFuncao;
    }
}
