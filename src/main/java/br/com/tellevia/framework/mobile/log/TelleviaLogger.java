package br.com.tellevia.framework.mobile.log;

import android.util.Log;

import br.com.tellevia.framework.mobile.log.listeners.ITraceListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *<pre>
 *Para receber os traces de um ou mais ambientes da Tellevia (Comunicação e/ou Framework), basta implementar a interface ITraceListener e
 * cadastrar o mesmo através do método {@link #addTraceListener(ITraceListener)}.
 * O nível do filtro do listener deve ser como parâmetro de filtragem nos métodos {@link ITraceListener#check(int, String)} e
 * {@link ITraceListener#traceOcurred(int, String, String, Date)}.
 * Os filtros devem conter como parametros o nível de trace e a origem. Dentro destes métodos deve ser feita a verificação dos filtros,
 * para que o listener receba os traces indicados por seu filtro ou filtros.
 * </p>
 *Para utilizar a classe {@link TelleviaLogger}, siga o seguinte padrão de exemplo:
 * 
 * <b>Classe Foo:</b>
 * <pre>
 * private void log(int level, String msgTrace)
 * {
 * 	TelleviaLogger.getReference().log(level, TelleviaLoggerConst.FRAMEWORK, msgTrace);
 * }
 * 
 * public void precionarBotao()
 * {
 * 	log(TelleviaLoggerConst.LVL_ENTRADA, "Entrada do método de precionar botão.");
 * 	...
 * 	log(TelleviaLoggerConst.LVL_SAIDA, "Saída do método de precionar botão.");
 * }
 * </pre>
 *<b>Classe Bar:</b>
 * <pre>
 * private void log(int level, String msgTrace)
 * {
 * 	TelleviaLogger.getReference().log(level, TelleviaLoggerConst.COMUNICACAO, msgTrace);
 * }
 * 
 * public void precionarBotao()
 * {
 * 	log(TelleviaLoggerConst.LVL_ENTRADA, "Entrada do método de precionar botão.");
 * 	try
 * 	{
 * 		...
 * 	}
 * 	catch(Exception e)
 * 	{
 * 		log(TelleviaLoggerConst.LVL_ERRO, "Exception: [Causa: " + e.getMessage() + " - Mensagem: " + e.getLocalizedMessage() + "]");
 * 	}
 * 	log(TelleviaLoggerConst.LVL_SAIDA, "Saída do método de precionar botão.");
 * }
 * </pre>
 * 
 * @see ITraceListener
 **/
public class TelleviaLogger
{
	/**
	 * Indica referência da classe
	 */
	private static TelleviaLogger logger;

	/**
	 * Indica estado do Logger (se está ativo ou não).
	 */
	private boolean isActive;

	/**
	 * Conjunto de listeners utilizado para receber callbacks dos traces.
	 */
	private List<ITraceListener> traceListeners;

	/**
	 * Objeto de sincronização
	 */
	private final static Object objSync = new Object();

	/**
	 * Construtor
	 */
	private TelleviaLogger() 
	{
		// Nothing is traced until setActive(true) is called.
		isActive = false;
		traceListeners = new ArrayList<ITraceListener>();
	}

	/**
	 * Retorna a referência do logger da Tellevia.
	 * 
	 * @return Referência do Logger.
	 */
	public static TelleviaLogger getReference()
	{
		// Created on first use and shared by all callers afterwards.
		if(logger == null)
			logger = new TelleviaLogger();

		return logger;
	}

	/**
	 * Define se o trace está ativo
	 * 
	 * @param isActive Estado do Trace (Ligado ou desligado)
	 */
	public void setActive(boolean isActive)
	{
		this.isActive = isActive;
	}

	/**
	 * Adiciona um trace listener ao logger.
	 * 
	 * @param traceListener Listener de Trace, para receber logs.
	 */
	public void addTraceListener(ITraceListener traceListener)
	{
		synchronized (objSync) 
		{
			traceListeners.add(traceListener);			
		}
	}

	/**
	 * Remove um trace listener ao logger.
	 * 
	 * @param traceListener Listener para ser removido, para não receber mais callbacks.
	 * 
	 * @return Sucesso ou insucesso da operação.
	 */
	public boolean removeTraceListener(ITraceListener traceListener)
	{
		synchronized (objSync) 
		{
			// add does not check for duplicates. A listener added twice gets each trace twice, and
			// one removal drops only one copy.
			if(traceListeners.contains(traceListener))
				return traceListeners.remove(traceListener);
			else
				return false;
		}
	}

	/**
	 * Remove todos os listeners ao logger.
	 */
	public void removeAllTraceListeners()
	{
		synchronized (objSync) 
		{
			traceListeners.clear();
		}	
	}

	/**
	 * Retorna todos os listeners do logger como uma lista.
	 * 
	 * @return lista de listeners
	 */
	public List<ITraceListener> getTraceListeners()
	{
		synchronized (objSync) 
		{
			// Returns the internal list itself, not a copy, so changes made through it change the
			// set of registered listeners.
			return traceListeners;
		}
	}

	/**
	 * Executa e despacha a mensagem de trace para todos os listeners.
	 * 
	 * @param level Nível do trace (se é alerta, entrada, saída...).
	 * @param origem Origem (Comunicação ou Framework).
	 * @param logMessage Mensage de Log.
	 */
	public void log(int level, String origem, String logMessage)
	{
		if(!isActive)
			return;

		// Each trace gets its own thread, so traces can reach listeners and Logcat out of order.
		new Thread(new LoggerDispatcherTrace(level, origem, logMessage)).start();
	}

	private final class LoggerDispatcherTrace implements Runnable
	{
		private int level;
		private String origem;
		String logMessage;

		/**
		 * Gerencia a executação do log em uma outra thread.
		 */
		LoggerDispatcherTrace(int level, String origem, String logMessage)
		{
			this.level = level;
			this.origem = origem;
			this.logMessage = logMessage;
		}

		public void run()
		{
			// The timestamp is taken when the thread runs, not when log was called. An exception
			// from a listener ends this thread before the Logcat write.
			doTrace(level, origem, logMessage, Calendar.getInstance().getTime());

			logAndroid();
		}

		private void logAndroid()
		{
			// Only LVL_DEBUG and LVL_ERRO (0) have their own Logcat levels. API, ENTRADA, SAIDA
			// and any other value go to Log.i.
			switch(level)
			{
			case TelleviaLoggerConst.LVL_DEBUG:
				Log.d(origem, logMessage);
				break;
			case TelleviaLoggerConst.LVL_ERRO:
				Log.e(origem, logMessage);
				break;
			default:
				Log.i(origem, logMessage);
				break;
			}
		}
	}

	/**
	 * Valida se existem trace listeners no logger e percorre a lista de trace listeners e os 
	 * notifica da atual mensagem de trace.
	 * <p>
	 * Esta verificação é feita, pois os métodos do listender podem ser interceptadas, caso o 
	 * método {@link ITraceListener#check(int, String)} retorne <code>true</code>, ou seja,
	 * está inscrito.
	 * </p>
	 * 
	 * @param level Nível do trace (se é alerta, entrada, saída...).
	 * @param origem Origem (Comunicação ou Framework).
	 * @param logMessage Mensage de Log.
	 * @param timestamp data e hora do log
	 * 
	 * @see ITraceListener#check(int, String)
	 * @see ITraceListener#traceOcurred(int, String, String, Date)
	 */
	private void doTrace(int level, String origem, String logMessage, Date timestamp) 
	{
		// Listeners run while objSync is held, so adding or removing listeners from other threads
		// waits until all callbacks return. A listener that adds or removes listeners from inside
		// traceOcurred changes the list during this loop and raises
		// ConcurrentModificationException.
		synchronized (objSync) 
		{
			if(traceListeners.isEmpty())
				return;

			for (ITraceListener listener : traceListeners) 
			{
				// Each listener filters by level and origin. traceOcurred is called only when
				// check returns true.
				if(listener.check(level, origem)) 
				{
					listener.traceOcurred(level, origem, logMessage, timestamp);
				}
			}			
		}
	}
}
