/*
 * Sends one packet to a host and port over a plain TCP socket, wrapped as HTTP by HttpWrapUnwrap
 * and optionally Base64-encoded, and passes the unwrapped reply to IncomingInformation. The
 * constructor chooses one of three paths from the request type and exception type: a single direct
 * provisioning send, a balance loop of up to three timed slots, or a retrying proxy path that
 * hands the packet to another sender when it fails. run() is the Runnable entry point, so
 * setEncodingVal has to be called before the thread starts, because every path reads it while
 * wrapping and unwrapping. The static activeHosts set is shared by all instances; it is cleared on
 * the direct path and after a proxy success.
 */
package com.aldevan.provisioning;

import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;

import opt.log.OmLogger;

import org.apache.commons.codec.binary.Base64;

public class Send_Http implements Runnable {
	public static final String HTTP_REQUEST_HEADER = "GET /clientCGI HTTP/1.1\r\n";
	public static final String HTTP_REQUEST_START_DELIMITER = "xxxxx";
	/**
	 * Bytes per row in printHexDump; for example, 45 bytes print as rows of 20, 20 and 5.
	 */
	private static final int WIDTH = 20;
	Socket socket;
	String host;
    int port;
    byte packet[];
    byte response[];
    HttpWrapUnwrap httpWrapper; 
    IncomingInformation incomingInfo;
    /**
     * True whenever requestType is not PROV; it selects the balance loop in run().
     */
    boolean isBalance = false;
    int timeout;
    int retryCount;
    ConfigurationConstants.RequestType requestType;
    ConfigurationConstants.ExceptionType exceptionType;
    OutputStream outputStream;
    InputStream inputStream;
    /**
     * Taken around each balance request; their difference is subtracted from the next slot's
     * sleep.
     */
    long balanceStartTime,balanceEndTime;
    
    // hosts currently being tried through the provisioning proxy
    static HashSet<String> activeHosts = new HashSet<String>();
    
    /**
     * Set only for PROV requests with one of the six exception types listed in the constructor; it
     * selects the retry-and-fallback path.
     */
    boolean isProxy = false;
    
    /**
     * When 1, the packet is Base64-encoded before wrapping and the reply is decoded after
     * unwrapping; any other value sends raw bytes. The value is also passed to the wrapper and the
     * receiver.
     */
    private int encodingVal = 0;
    
    /**
     * Writes a newline before every WIDTH-th byte, including the first, so the output starts with
     * a newline; for b={0x0A,0xFF}, size 2 gives "\n0a ff ". Any exception, such as a size larger
     * than b.length, returns the fallback text instead of throwing.
     */
    public static String printHexDump(byte b[], int size) 
    { 	
    	String res = "failed to print hexdump";
    	try 
    	{   
    		StringBuilder rawHexString = new StringBuilder();
    		for(int i = 0; i < size; i++)
   	     	{
   	             if(i % WIDTH == 0)
   	            	 rawHexString.append("\n");
   	             // Masking with 0xff makes a negative byte print as two digits, so -1 prints as
   	             // "ff" rather than a sign-extended value.
   	             rawHexString.append(String.format("%02x ", b[i] & 0xff));
   	     	}
   	     	res = rawHexString.toString();
    	} 
    	catch (Exception e)
    	{}
	    return res;
    } 
    
	public Send_Http(byte packet_[], String host_, int port_, ConfigurationConstants.RequestType req_t, ConfigurationConstants.ExceptionType type_)
	{
		this.host = host_;
		this.port = port_;
		int temp = packet_.length;
		// The 10000 ms timeout bounds both connect and each blocking read on every path.
		this.timeout = 10000;
		// The clone means later changes to the caller's array do not alter what gets sent.
		this.packet = packet_.clone();
   	 	this.response = new byte[4096];
   	 	this.incomingInfo = new IncomingInformation();
        this.retryCount = 1;
        this.requestType = req_t;
        this.exceptionType = type_;
        this.httpWrapper = new HttpWrapUnwrap();
      
        // PROV with a listed exception type uses the proxy path; PROV with any other type, such as
        // DNS_EX or HARD_CODED_EX, takes the direct path; every other request type takes the
        // balance path.
        if(this.requestType == ConfigurationConstants.RequestType.PROV)
        {
        	if((exceptionType == ConfigurationConstants.ExceptionType.PROV_PROXY_EX)                    
					|| (exceptionType == ConfigurationConstants.ExceptionType.GOOGLE_DNS_EX)
					|| (exceptionType == ConfigurationConstants.ExceptionType.NEW_DOMAIN_EX)
					|| (exceptionType == ConfigurationConstants.ExceptionType.SAVED_DNS_EX)
					|| (exceptionType == ConfigurationConstants.ExceptionType.NONE)  
					|| (exceptionType == ConfigurationConstants.ExceptionType.FREE_LIST))
	    	{
	        	isProxy = true;
	    	}
        }
        else
        {
        	this.isBalance = true;
        }
    	
	}
	
	/**
	 * Rebuilds packet from a copy of Information.infoWithoutChange: it reads a length from bytes 2
	 * and 3, passes the copy and that length to ContinuousEncryption.encrypt, and keeps the first
	 * encrLen bytes of the copy as the new packet.
	 */
	public void createRandomProv()
	{
		OmLogger.logger.info("Error 1");
		byte[] randomInfo = Arrays.copyOfRange(Information.infoWithoutChange, 0, Information.infoWithoutChange.length);
        OmLogger.logger.info("New Packet  "+randomInfo[0] +" "+randomInfo[1] );
        PacketStructure pStruct_ = new PacketStructure();
        int len = pStruct_.twoByteToInt(randomInfo, 2);
        int encrLen = ContinuousEncryption.encrypt(randomInfo, len);
        // A failure is only logged; the copy below still runs with the returned length.
        if(encrLen <= 0 )
        {
        	OmLogger.logger.info("Encryption failed because of insufficient memory");
        }
        this.packet = Arrays.copyOfRange(randomInfo, 0, encrLen);
	}
	
	public int getEncodingVal()
	{
		return encodingVal;
	}
	
	public void setEncodingVal(int encodingVal)
	{
		this.encodingVal = encodingVal;
	}
	
	@Override
	public void run()
	{
		byte httpWrappedPacket[];
		long len = 0;
		// Balance requests always run; other requests do nothing once ignoreMoreReq has been set
		// by an earlier reply.
		if((requestType == ConfigurationConstants.RequestType.BALANCE) || 
				(IncomingInformation.ignoreMoreReq == false))
		{
			if(isProxy == false)
			{
				OmLogger.logger.info("Inside dum http");
				// showInit is raised while no provisioning info exists and is lowered after a
				// reply is received.
				if(Transport_Type.provInfo == null)
				{
					Transport_Type.showInit = true;
				}
				try
				{
					if(activeHosts.isEmpty() == false)
					{
						activeHosts.removeAll(activeHosts);
					}
				}
				catch(Exception e)
				{
					
				}
				// On the direct path the loop sends once and breaks on success. It also breaks
				// after a fallback, so it retries only while networkOff is set. On the balance
				// path each pass is one slot.
				for(int i = 0; i < 3; i++)
				{
					try
					{
					if(isBalance == false)
					{
						socket = new Socket();
						OmLogger.logger.info("[TIMER-HTTP] : HardCoded");
						// A Timer thread is started with this socket before the blocking connect,
						// so it runs alongside the connect and read.
						Timer rt_thread = new Timer(socket, this, 4);
						Thread rtt = new Thread(rt_thread);
						rtt.start();
						socket.connect(new InetSocketAddress(InetAddress.getByName(host), port), timeout);
						socket.setSoTimeout(timeout);
						outputStream = socket.getOutputStream();
		                inputStream = socket.getInputStream();
			            if(getEncodingVal()==1)
			            {
			            	Base64 base64 = new Base64();
			                byte encodedHttpPacket[] = base64.encode(packet);
			                OmLogger.logger.info("Encoded Http Packet Length: "+ encodedHttpPacket.length);
			                httpWrappedPacket = httpWrapper.httpWrapClientSide(encodedHttpPacket,encodedHttpPacket.length, getEncodingVal(), true);
			            }
			            else
			            {
			                httpWrappedPacket = httpWrapper.httpWrapClientSide(packet,packet.length, getEncodingVal(), true);
			            }
			            OmLogger.logger.info("length of http wrapper: " + httpWrappedPacket.length);
			            outputStream.write(httpWrappedPacket, 0, httpWrappedPacket.length);
			            outputStream.flush();
			            OmLogger.logger.info("Http msg sent to server successfull");
			            byte rcvMsg[] = null;
			            // The second argument is 0 here, and 1 on the proxy path and on flagged
			            // balance requests.
			            rcvMsg = httpWrapper.receiveHttpMsg(inputStream, 0, getEncodingVal()); //HTTP
			            if(rcvMsg != null && rcvMsg.length > 0)
			            {
			            	
			            }
			            else
			            {
			            	OmLogger.logger.info("Http msg -> no rcvMsg rcvd");
			            }		           
					
			            // An empty reply is only logged; unwrapping still runs, and any exception
			            // it raises is handled by the catch below as a failed attempt.
			            response = httpWrapper.httpUnwrapClientSide(rcvMsg);
			                
		                if(getEncodingVal()==1)
		                {
		                	Base64 base64 = new Base64();
		                	response = base64.decode(response);
		                }
                	 	Transport_Type.showInit = false;
                	 	
                	 	// ignoreMoreReq is checked again after the reply arrives; if it is set,
                	 	// the reply is dropped, but the socket is still closed and the loop still
                	 	// ends.
                	 	if(IncomingInformation.ignoreMoreReq == false)
                	 	{
                	 		OmLogger.logger.info("Http once success");
                    	 	if(ProvisioningUtils.isFree)
                    	 		incomingInfo.freeHeader = httpWrapper.currentHeader.header;
                    	 	incomingInfo.processInformation(response, response.length, false);
                	 	}
                	 	
                    	if(socket != null)
                    	{
                    	try {
                    		socket.close();
							} catch (IOException e) {
								OmLogger.logger.error("ng : Socket closing"+Log.getStackTraceString(e));
							}
                    	}
                    	break;
					}
					else
					{						
						Transport_Type.balanceThreadRunning = 1;
						// Slot waits are 2, 3 and 5 seconds for i = 0, 1 and 2. For example, if
						// the previous request took 800 ms at i = 1, the sleep is |3000 - 800| =
						// 2200 ms; a 3500 ms request gives |3000 - 3500| = 500 ms.
						int wait = 2;
						if(i == 0)
						{
							wait = 2;
						}
						else if(i == 1)
						{
							wait = 3;
						}
						else 
						{
							wait = 5;
						}					
						// wait for the slot delay minus the time the last request took
						Thread.sleep(Math.abs((wait*1000L) - len));  
						// The stop flag is checked after the sleep, so a stop takes effect before
						// the next connect.
						if(IncomingInformation.stopBalanceRequest)
			    		{
				    		break;
			    		}
                		// The balance path keeps each slot's socket open after its reply and
                		// closes it here, at the start of the next slot, or after the loop.
                		if(socket != null) {
                			try {
                				socket.close();
                			} catch (IOException e) {
                				OmLogger.logger.error("ng : Socket closing" + Log.getStackTraceString(e));
                			}
                		}
                		socket = new Socket();
						OmLogger.logger.info("[TIMER-HTTP] : Balance");
						Timer rt_thread = new Timer(socket, this, 4);
						Thread rtt = new Thread(rt_thread);
						rtt.start();
						socket.connect(new InetSocketAddress(InetAddress.getByName(host), port), timeout);
						socket.setSoTimeout(timeout);
						outputStream = socket.getOutputStream();
		                inputStream = socket.getInputStream();
		                
		                // The start time is taken after connect, so len covers sending, receiving
		                // and processing, but not connecting.
		                this.balanceStartTime = System.currentTimeMillis();
		                
		                // The encoding is applied only when the proxy or SIP balance flag is set;
		                // otherwise the raw packet is wrapped even when encodingVal is 1.
		                if((IncomingInformation.BalProxyFlag == true)||(IncomingInformation.balSipFlag == true))
		                {
			            	if(getEncodingVal()==1)
			            	{
			            		Base64 base64 = new Base64();
			            		byte encodedHttpPacket[] = base64.encode(packet);
			            		OmLogger.logger.info("Encoded Http Packet Length: "+ encodedHttpPacket.length);
			            		httpWrappedPacket = httpWrapper.httpWrapClientSide(encodedHttpPacket,encodedHttpPacket.length, getEncodingVal(),false);
			            	}
			            	else
			                {
			                	httpWrappedPacket = httpWrapper.httpWrapClientSide(packet,packet.length, getEncodingVal(), false);
			                }
		                }
		                else
		                {
		                	httpWrappedPacket = httpWrapper.httpWrapClientSide(packet,packet.length, getEncodingVal(), false);
		                }
	            	
		            
		                OmLogger.logger.info("length of http wrapper: " + httpWrappedPacket.length);
		                OmLogger.logger.info("Balance HTTP Packet : "+ printHexDump(httpWrappedPacket, httpWrappedPacket.length));
		                outputStream.write(httpWrappedPacket, 0, httpWrappedPacket.length);
		                outputStream.flush();
		                OmLogger.logger.info("Http msg sent to server successfull");
		                byte rcvMsg[] = null;
		                if((IncomingInformation.BalProxyFlag == true)||(IncomingInformation.balSipFlag == true))
		                	rcvMsg = httpWrapper.receiveHttpMsg(inputStream, 1, getEncodingVal());
		                else
		                	rcvMsg = httpWrapper.receiveHttpMsg(inputStream, 0, getEncodingVal());
		                if(rcvMsg != null && rcvMsg.length > 0)
			            {
		                	
			            }
		                else
		                {
		                	OmLogger.logger.info("Http msg -> no rcvMsg rcvd");
		                }
			           
			            
			           // With a flag set, the reply is unwrapped and decoded if needed. The SIP
			           // flag sends it straight to processBalanceInformation; the proxy flag alone
			           // first passes it through BalanceProxy.getProxyPacket. With no flag set, it
			           // is unwrapped without decoding.
			           if((IncomingInformation.BalProxyFlag == true)||(IncomingInformation.balSipFlag == true))
			           {
					 	response = httpWrapper.httpUnwrapClientSide(rcvMsg);
					 	
					 	
					 	if(getEncodingVal()==1)
		                {
		                	Base64 base64 = new Base64();
		                	response = base64.decode(response);
		                }				 	
				 	
				 	if(IncomingInformation.balSipFlag == true)
				 		incomingInfo.processBalanceInformation(response, response.length);
				 	else
				 	{
				 		byte[] test = BalanceProxy.getProxyPacket(response, response.length);
					 	OmLogger.logger.info("Inside Balance proxy HTTP."+ test.length);
					 	incomingInfo.processBalanceInformation(test, test.length);
				 	}
					 	
			           }
					 	else
					 	{
					 		response = httpWrapper.httpUnwrapClientSide(rcvMsg);
					 		OmLogger.logger.info("Outside Balance proxy HTTP."+ response.length);
					 		incomingInfo.processBalanceInformation(response, response.length);
					 	}
                	 	
			            
                	 	OmLogger.logger.info("Index= "+i);
                        this.balanceEndTime = System.currentTimeMillis();
                        len = balanceEndTime - balanceStartTime;
                        
                        // A slot restart resets i to 0 and len to 0; the loop's i++ then makes the
                        // next slot i = 1, which waits 3 seconds with no deduction.
                        if(Transport_Type.balanceSlotRestart == 1)
                        {
                        	Transport_Type.balanceSlotRestart = 0;
                        	i = 0;
                        	len = 0;
                        }
					}
					}
					catch(Exception e)
					{
						// A permission error sets networkOff and the reason text, posts message 0
						// to the handler and ends the loop with no fallback.
						if(e.getMessage() != null && (e.getMessage().contains("Permission denied") || e.getMessage().contains("EACCES")))
						{
							Transport_Type.networkOff = true;
							Transport_Type.networReasonSet = "Permission Denied. Please check your permission settings";
							Message.obtain(ProvisioningUtils.handler_, 0).sendToTarget();
							break;
						}
						if(socket != null)
						{
							try {
								socket.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						// provisioning failed: rebuild the packet and fall back to another route
						if(isBalance == false && Transport_Type.networkOff == false)
						{
							createRandomProv();
							// DNS_EX goes to sendDnsRequest, and HARD_CODED_EX goes to one of two
							// senders depending on readingFromFile; any other type only rebuilds
							// the packet. Balance failures skip this block and go on to the next
							// slot.
							if(exceptionType == ConfigurationConstants.ExceptionType.DNS_EX)
							{
								new Transport_Type().sendDnsRequest(packet);
							}
							else if(exceptionType == ConfigurationConstants.ExceptionType.HARD_CODED_EX)
							{
								if(Transport_Type.readingFromFile)
									new Transport_Type().sendProvisioningRequestFromDetailsElse(packet);
								else
									new Transport_Type().sendProvisioningRequest(packet);
							}
							break;
						}
					}
				}
				// Clears the running flag and any pending slot restart, then closes the last
				// slot's socket, which the loop leaves open.
				if(isBalance)
				{
					Transport_Type.balanceThreadRunning = 0;
					
					if(Transport_Type.balanceSlotRestart == 1)
                    {
                    	Transport_Type.balanceSlotRestart = 0;
                    }
					if(socket != null)
                	{
	                	try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
                	}
				}
				return;
			}
			                       
			else
			{
				
                // sigAttempt 0 counts as 1, and the result is doubled and capped at 4. For
                // example, 0 or 1 gives 2 attempts, 2 gives 4, and 3 gives 6, which is capped to
                // 4.
                int sigAttempt = ProvisioningUtils.sharedpreferences.getInt("sigAttempt", 0);
                int attemptCount = 0;
				if(sigAttempt == 0)
                 attemptCount = 1;
                else
                 attemptCount = sigAttempt;
				attemptCount*=2;

				if(exceptionType == ConfigurationConstants.ExceptionType.PROV_PROXY_EX)
				{
					
					// A host already in activeHosts is not contacted again; message 14 is posted
					// instead.
					if(activeHosts.add(host) == false)
					{
						Message.obtain(ProvisioningUtils.handler_, 14).sendToTarget();
						return;
					}
				}
				
				OmLogger.logger.info("[PROV-PROXY]-HTTP :: [" + host+" : "+port+"]");
				if(attemptCount > 4)
				{
					attemptCount = 4;
				}
				// attempt is increased only in the catch; a success reaches the break below, so
				// the loop ends after the first reply. Odd attempts wrap with false and even
				// attempts with true; with two attempts, that is false and then true.
				for(int attempt = 1; attempt <= attemptCount; )
				{
					int raw = attempt%2;
					try
					{
						boolean balSipFlag;
						if(raw == 1)
							balSipFlag = false;
						else
							balSipFlag = true;
						
						socket = new Socket();
						// Only PROV_PROXY_EX starts a Timer on this path.
						if(exceptionType == ConfigurationConstants.ExceptionType.PROV_PROXY_EX)
						{
							OmLogger.logger.info("[TIMER-HTTP] : Provisioning Proxy");
							Timer rt_thread = new Timer(socket, this, 4);
							Thread rtt = new Thread(rt_thread);
							rtt.start();
						}
						socket.connect(new InetSocketAddress(InetAddress.getByName(host), port), timeout);
						socket.setSoTimeout(timeout);
						outputStream = socket.getOutputStream();						
						inputStream = socket.getInputStream();
						if(getEncodingVal()==1)
	                    {
	                        Base64 base64 = new Base64();
	                        byte encodedHttpPacket[] = base64.encode(packet);
	                        OmLogger.logger.info("Encoded Http Packet Length: "+ encodedHttpPacket.length);
	                        httpWrappedPacket = httpWrapper.httpWrapClientSide(encodedHttpPacket,encodedHttpPacket.length, getEncodingVal(), balSipFlag);
	                    }
	                    else
	                    {
	    	                httpWrappedPacket = httpWrapper.httpWrapClientSide(packet,packet.length, getEncodingVal(), balSipFlag);
	                    }
						OmLogger.logger.info("length of http wrapper: " + httpWrappedPacket.length);
		                outputStream.write(httpWrappedPacket, 0, httpWrappedPacket.length);
		                outputStream.flush();
		                OmLogger.logger.info("Http msg sent to server successfull");
		                byte rcvMsg[]= null;
		                rcvMsg = httpWrapper.receiveHttpMsg(inputStream, 1, getEncodingVal());
		                if(rcvMsg != null && rcvMsg.length > 0)
			            {
			            	
			            }
		                else
		                {
		                	OmLogger.logger.info("Http msg -> no rcvMsg rcvd");
		                	// With no reply, the socket is closed. PROV_PROXY_EX then posts
		                	// message 14 and returns; other types go on to unwrap, where a failure
		                	// is handled by the catch.
		                	if(socket != null)
		                	{
		                	try {
								socket.close();
								} catch (IOException e) {
									OmLogger.logger.error("ng : Socket closing"+Log.getStackTraceString(e));
								}
		                	}
		                	if(exceptionType == ConfigurationConstants.ExceptionType.PROV_PROXY_EX)
							{
								Message.obtain(ProvisioningUtils.handler_, 14).sendToTarget();
								return;
							}
		                }
			            response = httpWrapper.httpUnwrapClientSide(rcvMsg);
			        
			            if(getEncodingVal()==1)
	                    {
	                        Base64 base64 = new Base64();
	                        response =base64.decode(response);

	                    }
	                
	                	// On a processed reply, showInit is cleared, processInformation gets true,
	                	// and the exception type and host are saved through saveAnsweredDns.
	                	if(IncomingInformation.ignoreMoreReq == false)
	                	{
	                		OmLogger.logger.info("Http once success 2");
			                Transport_Type.showInit = false;
		                	incomingInfo.processInformation(response, response.length, true);
		                	StartProv.saveAnsweredDns(exceptionType, host);
	                	}
	                                
	                    if(socket != null)
	                	{
	                	try {
	                		socket.close();
							} catch (IOException e) {
								OmLogger.logger.error("ng : Socket closing"+Log.getStackTraceString(e));
							}
	                	}
					}
	                        
					
					catch(Exception e)
					{
						OmLogger.logger.error("ng : Provisioning init exception:"+Log.getStackTraceString(e));
						
						if(socket != null)
	                	{
	                	try {
	                		socket.close();
							} catch (IOException e1) {
								
							}
	                	}
						
						// PROV_PROXY_EX posts message 14 after its last attempt fails. The four
						// fallback types hand the packet on after the second failure, whatever
						// attemptCount is; with a count of 4, GOOGLE_DNS_EX tries twice and then
						// calls sendFromApi. NONE retries until the count runs out, with no
						// fallback.
						attempt++;
						if(attempt > attemptCount && exceptionType == ConfigurationConstants.ExceptionType.PROV_PROXY_EX)
						{
							Message.obtain(ProvisioningUtils.handler_, 14).sendToTarget();
						}
						
		                else if(exceptionType == ConfigurationConstants.ExceptionType.GOOGLE_DNS_EX && 
		                		attempt > 2)
								{
									DnsResolverAPI.sendFromApi(packet, host);
									break;
								}
		                else if(exceptionType == ConfigurationConstants.ExceptionType.NEW_DOMAIN_EX && 
		                		attempt > 2)
								{
									DnsResolverAPI.sendFromNewDomain(packet, host);
									break;
								}
		                else if(exceptionType == ConfigurationConstants.ExceptionType.SAVED_DNS_EX && 
		                		attempt > 2)
								{
									StartProv.sendFromSavedDns(packet, host);
									break;
								}
						else if(exceptionType == ConfigurationConstants.ExceptionType.FREE_LIST && 
		                		attempt > 2){
							StartProv.callFreeNow(packet);
							break;
						}
						continue;
					}
					// A success clears activeHosts, so proxy hosts can be tried again by later
					// requests.
					try
					{
						if(activeHosts.isEmpty() == false)
						{
							activeHosts.removeAll(activeHosts);
						}
					}
					catch(Exception e)
					{
						
					}
					break;
				}
				if(exceptionType == ConfigurationConstants.ExceptionType.PROV_PROXY_EX && attemptCount == 0)
				{
					Message.obtain(ProvisioningUtils.handler_, 14).sendToTarget();
				}
				return;				
			}	
						      
		}
	}
}
