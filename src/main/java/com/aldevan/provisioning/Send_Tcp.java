/*
 * Sends one request packet over TCP with a two-byte length prefix and passes the framed reply to
 * IncomingInformation, running on its own thread as a Runnable. The constructor's flags choose one
 * of three paths in run: a provisioning path of up to three tries that, on failure, builds a
 * freshly encrypted packet and hands it to a Transport_Type sender; a balance path that polls up
 * to three times with growing waits; and a proxy-style provisioning path that tries once or twice
 * and, on failure, hands off to DnsResolverAPI or StartProv. Static flags on Transport_Type and
 * IncomingInformation are read and written to coordinate with other threads. The static hostSet is
 * shared by every instance.
 */
package com.aldevan.provisioning;

import android.os.Message;
import android.util.Log;

import com.aldevan.provisioning.ConfigurationConstants.ExceptionType;
import com.aldevan.provisioning.ConfigurationConstants.RequestType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;

import opt.log.OmLogger;

public class Send_Tcp implements Runnable{
OutputStream outputStream;
InputStream inputStream;
Socket socket;
/**
 * Set only by the constructor. A PROV request whose exception type is not in the provMode list,
 * such as DNS_EX or HARD_CODED_EX, leaves both flags false and takes the first provisioning branch
 * in run.
 */
boolean balanceMode = false;
boolean provMode = false;
long requestStartTime;
long lastResponseTime;
/**
 * Starts as a clone of the caller's packet. createRandomProv replaces it before each fallback
 * call, so the fallback senders receive the new packet.
 */
byte [] requestPacket;
String host;
int port;
int timeout;
/**
 * Starts at 4096 bytes and only grows, through ensureReceiveCapacity. The two-byte length prefix
 * limits a reply to 65535 bytes.
 */
byte [] receiveBuffer;
IncomingInformation incomingInformation;
int attempts;
RequestType requestType;
ExceptionType exceptionType;
/**
 * Shared by all instances. The proxy path adds the host to it to detect a host already tried, and
 * the other paths empty it.
 */
static HashSet<String> hostSet = new HashSet<String>();
	public Send_Tcp(byte[] send_Packet, String host, int port, RequestType requestType, ExceptionType exceptionType){
		this.host = host;
		this.port = port;
		int size = send_Packet.length;
		// Ten seconds, used both as the connect timeout and as the read timeout on the socket.
		this.timeout = 10000;
		this.receiveBuffer = new byte[4096];
		this.incomingInformation = new IncomingInformation();
		attempts = 1;
		this.requestType = requestType;
		this.exceptionType = exceptionType;
		requestPacket = send_Packet.clone();
		// Example: PROV with GOOGLE_DNS_EX sets provMode, while PROV with DNS_EX sets neither
		// flag. Any non-PROV request type sets balanceMode.
		if(requestType == RequestType.PROV){
			if(exceptionType == ExceptionType.PROV_PROXY_EX || exceptionType == ExceptionType.GOOGLE_DNS_EX || exceptionType == ExceptionType.NEW_DOMAIN_EX || exceptionType == ExceptionType.SAVED_DNS_EX
					|| exceptionType == ExceptionType.NONE || exceptionType == ExceptionType.FREE_LIST){
				provMode = true;
			}
		}
		else {
			balanceMode = true;
		}
	}
	/**
	 * Copies Information.infoWithoutChange and encrypts the copy in place, using the length read
	 * from bytes 2 and 3 by PacketStructure.twoByteToInt. It then keeps the first len bytes as the
	 * new requestPacket. A non-positive len is only logged.
	 */
	public void createRandomProv(){
		OmLogger.logger.info("Error 1");
		byte[] ReceivePacket = Arrays.copyOfRange(Information.infoWithoutChange, 0,Information.infoWithoutChange.length);
		OmLogger.logger.info("New Packet  "+ ReceivePacket[0]+" "+ReceivePacket[1]);
		int len = ContinuousEncryption.encrypt(ReceivePacket, new PacketStructure().twoByteToInt(ReceivePacket,2));	
		if( len <= 0){
			OmLogger.logger.info("Encryption failed because of insufficient memory");
		}
		requestPacket = Arrays.copyOfRange(ReceivePacket, 0, len);
	}
	/**
	 * Only grows the buffer, never shrinks it, so a zero or small length keeps the current buffer.
	 */
	private void ensureReceiveCapacity(int length){
		if(length > receiveBuffer.length){
			receiveBuffer = new byte[length];
		}
	}
	@Override
	public void run(){
		// A balance request always runs. Any other request does nothing once
		// IncomingInformation.ignoreMoreReq shows that a provisioning reply has already been
		// accepted.
		if(requestType == RequestType.BALANCE || !IncomingInformation.ignoreMoreReq) {
			long balanceSendStartTime2;
			// Holds the previous balance round trip in milliseconds. The next wait is reduced by
			// this amount.
			long balanceSendEndTime3 = (long)0;
			if (!provMode) {
				// showInit is raised while no provisioning info exists and is cleared again at the
				// first complete reply.
				if(Transport_Type.provInfo == null){
					Transport_Type.showInit = true;
				}
				int index = 0;
				try{
					// Empties the shared hostSet so that a later proxy path starts with no hosts
					// recorded.
					if(!hostSet.isEmpty()){
						hostSet.removeAll(hostSet);
					}
				} catch(Exception e) {
	
				}
				// The provisioning branch breaks after a reply or after a fallback, so it only
				// loops again when an exception occurs while Transport_Type.networkOff is set. The
				// balance branch uses every index.
				for(; index < 3; index++) {
					try {
						if(!balanceMode){ // provisioning request
							socket = new Socket();
							OmLogger.logger.info("[TIMER-TCP] : HARDCODED");
							// A Timer thread is started with this socket and this object before
							// connecting.
							Timer timer = new Timer(socket, this, 2);
							new Thread(timer).start(); 
							// setSoTimeout on the next line makes each blocking read throw after
							// timeout ms. The catch block below handles that exception like any
							// other failure.
							socket.connect(new InetSocketAddress(InetAddress.getByName(host), port), timeout);
							socket.setSoTimeout(timeout);
							outputStream = socket.getOutputStream();
							inputStream = socket.getInputStream();
							// two-byte big-endian length prefix followed by the packet
							byte [] send_Packet = new byte[8192]; 
							// Example: a 300-byte packet gives prefix bytes 0x01 and 0x2C. The
							// packet follows from offset 2, and exactly length + 2 bytes are
							// written.
							send_Packet[0] = (byte) ((requestPacket.length >> 8) & 0xff); 
							send_Packet[1] = (byte) ((requestPacket.length) & 0xff); 
							System.arraycopy(requestPacket, 0, send_Packet, 2, requestPacket.length);
							outputStream.write(send_Packet,0,requestPacket.length + 2); 
							outputStream.flush();
							OmLogger.logger.info("Tcp msg sent to server successfull");
							// The reply is framed the same way. A -1 here means the peer closed
							// the connection before sending a length.
							int b1 = inputStream.read();
							if(b1 == -1){
								try {
									socket.close();
								} catch (IOException e) {
									OmLogger.logger.error("ng : Socket closing" + Log.getStackTraceString(e));
								}
								// On failure a new encrypted packet is built first. DNS_EX then
								// goes to sendDnsRequest, and HARD_CODED_EX goes to the file-based
								// or the default provisioning sender. Any other type simply stops.
								createRandomProv();
								if(exceptionType == ExceptionType.DNS_EX){
									Transport_Type transport = new Transport_Type();
									transport.sendDnsRequest(requestPacket);
									break;
								}
								else if(exceptionType == ExceptionType.HARD_CODED_EX){
									if(Transport_Type.readingFromFile) {
										Transport_Type transport = new Transport_Type();
										transport.sendProvisioningRequestFromDetailsElse(requestPacket);
										break;
									}
									else {
										Transport_Type transport = new Transport_Type();
										transport.sendProvisioningRequest(requestPacket);
									}
								}
								break;
							}
							int len1 = b1 & 0xFF;     
							int b2 = inputStream.read();
							if( b2 == -1){
								try {
									socket.close();
								} catch (IOException e) {
									OmLogger.logger.error("ng : Socket closing" + Log.getStackTraceString(e));
								}
								createRandomProv();
								if(exceptionType == ExceptionType.DNS_EX){
									Transport_Type transport = new Transport_Type();
									transport.sendDnsRequest(requestPacket);
									break;
								}
								else if(exceptionType == ExceptionType.HARD_CODED_EX){
									if(Transport_Type.readingFromFile) {
										Transport_Type transport = new Transport_Type();
										transport.sendProvisioningRequestFromDetailsElse(requestPacket);
										break;
									}
									else {
										Transport_Type transport = new Transport_Type();
										transport.sendProvisioningRequest(requestPacket);
									}
								}
								break;
							}
							int len2 = b2 & 0xFF;
							// Example: b1 0x01 and b2 0x2C give totalLen 300.
							int totalLen = (len1<<8 | len2);
							ensureReceiveCapacity(totalLen);
							int byteCnt = 0;
							// A single read may return fewer bytes than asked, so the loop repeats
							// until totalLen bytes have arrived or the stream ends. A totalLen of
							// 0 exits after one read of zero bytes.
							do{
								int num = inputStream.read(receiveBuffer, byteCnt, totalLen - byteCnt);
								if(num < 0){
									break;
								}
								byteCnt += num;
							}while(byteCnt < totalLen);
							OmLogger.logger.info("Packet Length received =  "+byteCnt);
							// A truncated reply is treated like no reply and takes the same
							// fallback.
							if(byteCnt < totalLen){
								try {
									socket.close();
								} catch (IOException e) {
									OmLogger.logger.error("ng : Socket closing" + Log.getStackTraceString(e));
								}
								createRandomProv();
								if(exceptionType == ExceptionType.DNS_EX){
									Transport_Type transport = new Transport_Type();
									transport.sendDnsRequest(requestPacket);
									break;
								}
								else if(exceptionType == ExceptionType.HARD_CODED_EX){
									if(Transport_Type.readingFromFile) {
										Transport_Type transport = new Transport_Type();
										transport.sendProvisioningRequestFromDetailsElse(requestPacket);
										break;
									}
									else {
										Transport_Type transport = new Transport_Type();
										transport.sendProvisioningRequest(requestPacket);
									}
								}
								break;
							}
							else{ 
								Transport_Type.showInit = false;
								// Another thread may already have accepted a reply. The false
								// argument marks this path, while the proxy path passes true.
								if(!IncomingInformation.ignoreMoreReq){
									OmLogger.logger.info("Tcp once success ");
									incomingInformation.processInformation(receiveBuffer, byteCnt, false); 
								}
							}
							if(socket != null) {
								try {
									socket.close();
								} catch (IOException e) {
									OmLogger.logger.error("ng : Socket closing" + Log.getStackTraceString(e));
								}
							}
							break;
						}
						else{ // balance request
							Transport_Type.balanceThreadRunning =1;
							// The base wait is 2000, 3000 or 5000 ms for index 0, 1 or 2. Math.abs
							// of the base minus the last round trip is used as the wait. Example:
							// index 1 after an 800 ms round trip sleeps 2200 ms, and a 6000 ms
							// round trip at index 1 sleeps 3000 ms.
							balanceSendStartTime2 = (index == 0 ? 2 : (index == 1 ? 3 : 5))*1000;
							OmLogger.logger.info("Sending balance to address "+host+" : "+port);
							Thread.currentThread().sleep(Math.abs(balanceSendStartTime2 - balanceSendEndTime3));
							// Checked after the sleep, so a stop raised during the wait ends the
							// loop before any new connection is made.
							if(IncomingInformation.stopBalanceRequest){
								break;
							}
							// Closes the previous iteration's socket before a new one is opened.
							if(socket != null) {
								try {
									socket.close();
								} catch (IOException e) {
									OmLogger.logger.error("ng : Socket closing" + Log.getStackTraceString(e));
								}
							}
							socket = new Socket();
							OmLogger.logger.info("[TIMER-TCP] : Balance");
							Timer timer = new Timer(socket, this, 2);
							new Thread(timer).start();
							socket.connect(new InetSocketAddress(InetAddress.getByName(host), port), timeout);
							socket.setSoTimeout(timeout);
							outputStream = socket.getOutputStream();
							inputStream = socket.getInputStream();
							requestStartTime = System.currentTimeMillis();
							byte [] send_Packet = new byte[8192];
							send_Packet[0] = (byte) ((requestPacket.length >> 8) & 0xff); 
							send_Packet[1] = (byte) ((requestPacket.length) & 0xff); 
							System.arraycopy(requestPacket, 0, send_Packet, 2, requestPacket.length);
							
							outputStream.write(send_Packet,0,requestPacket.length + 2);
							outputStream.flush();
							int b1 = inputStream.read();					
							if(b1 == -1){
								// In balance mode a missing or short reply just moves on to the
								// next index, with no fallback.
								continue;
							}
							int len1 = b1 & 0xFF;               
							int b2 = inputStream.read();        
							if( b2 == -1){
								continue;
							}
							int len2 = b2 & 0xFF;
							int totalLen = (len1<<8 | len2);
							ensureReceiveCapacity(totalLen);
							int byteCnt = 0;
							do{
								int num = inputStream.read(receiveBuffer, byteCnt, totalLen - byteCnt);
								if(num < 0){
									break;
								}
								byteCnt += num;
							}while(byteCnt < totalLen);
							OmLogger.logger.info("Packet Length received =  "+byteCnt);
							if(byteCnt < totalLen){
								continue;
							}
							// balSipFlag takes precedence. With only BalProxyFlag set, the reply
							// is first converted by BalanceProxy.getProxyPacket and the converted
							// packet is processed.
							if(IncomingInformation.balSipFlag){
								incomingInformation.processBalanceInformation(receiveBuffer, byteCnt);
							}
							else if(IncomingInformation.BalProxyFlag){
									byte [] tempPacket = BalanceProxy.getProxyPacket(receiveBuffer, byteCnt);
									incomingInformation.processBalanceInformation(tempPacket, tempPacket.length);
							}
							else {
								incomingInformation.processBalanceInformation(receiveBuffer, byteCnt);
							}
							OmLogger.logger.info("Index= "+index);
							lastResponseTime = System.currentTimeMillis();
							// This round trip shortens the next wait computed at the top of the
							// branch.
							balanceSendEndTime3 = lastResponseTime - requestStartTime;
							// A restart sets index to 0, and the loop's increment then makes it 1.
							// The next wait is therefore a full 3000 ms with nothing subtracted,
							// and two more polls remain.
							if(Transport_Type.balanceSlotRestart == 1) {   
								Transport_Type.balanceSlotRestart = 0;
								index = 0;
								balanceSendEndTime3 = 0;
							}
						}
					} catch(Exception e){
						// Exceptions fall into three groups by message: a null message, a
						// permission error, and all others. The null and other groups take the
						// same fallback as a failed reply, but only in provisioning mode while the
						// network is not flagged off. In balance mode they continue to the next
						// index.
						if(e.getMessage() == null) {
							if(socket != null)
							try {
								socket.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							OmLogger.logger.error("ng : TESTING EXCEPTION now"+Log.getStackTraceString(e));
							// When networkOff is set there is no fallback and no break, so the
							// loop tries again.
							if(!balanceMode && !Transport_Type.networkOff) {
								createRandomProv();
								if(exceptionType == ExceptionType.DNS_EX){
									Transport_Type transport = new Transport_Type();
									transport.sendDnsRequest(requestPacket);
								}	
								else if(exceptionType == ExceptionType.HARD_CODED_EX){
									if(Transport_Type.readingFromFile) {
										Transport_Type transport = new Transport_Type();
										transport.sendProvisioningRequestFromDetailsElse(requestPacket);
									}
									else {
										Transport_Type transport = new Transport_Type();
										transport.sendProvisioningRequest(requestPacket);
									}
								}
								break;
							}
						} else if(e.getMessage().contains("Permission denied") || e.getMessage().contains("EACCES")) {
							// A permission error flags the network off, stores the reason text and
							// sends message 0 to ProvisioningUtils.handler_. It then stops the
							// loop in every mode.
							Transport_Type.networkOff = true;
							Transport_Type.networReasonSet = "Permission Denied. Please check your permission settings";
							Message.obtain(ProvisioningUtils.handler_, 0).sendToTarget();
							break;
						} else {
							OmLogger.logger.error("ng : TESTING EXCEPTION"+Log.getStackTraceString(e));
							if(socket != null)
							try {
								socket.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							if(!balanceMode && !Transport_Type.networkOff) {
								createRandomProv();
								if(exceptionType == ExceptionType.DNS_EX){
									Transport_Type transport = new Transport_Type();
									transport.sendDnsRequest(requestPacket);
								}
								else if(exceptionType == ExceptionType.HARD_CODED_EX){
									if(Transport_Type.readingFromFile) {
										Transport_Type transport = new Transport_Type();
										transport.sendProvisioningRequestFromDetailsElse(requestPacket);
									}
									else {
										Transport_Type transport = new Transport_Type();
										transport.sendProvisioningRequest(requestPacket);
									}
								}	
								break;
							}
						}
					}
				}
				// After the loop, the balance path clears its running flag and any pending restart
				// flag, then closes the last socket.
				if(balanceMode){
					Transport_Type.balanceThreadRunning = 0;     
					if(Transport_Type.balanceSlotRestart == 1){
						Transport_Type.balanceSlotRestart = 0;
					}
					if(socket != null)
						try {
							socket.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
				}
			} 
			else {
				// The attempt count read from shared preferences is raised from 0 to 1 and capped
				// at 2 below, so this path makes one or two attempts.
				int sigAttempts = ProvisioningUtils.sharedpreferences.getInt("sigAttempt",0);
				if(sigAttempts == 0){
					sigAttempts = 1;
				}
				if(exceptionType == ExceptionType.PROV_PROXY_EX) {
					// If add returns false, a PROV_PROXY_EX run has already tried this host since
					// the set was last emptied. The code then sends message 14 and returns without
					// connecting.
					if(!hostSet.add(host)){
						Message.obtain(ProvisioningUtils.handler_, 14).sendToTarget();
						return;
					}
				}
				OmLogger.logger.info("[PROV-PROXY]-TCP :: ["+host +" : "+port+"]");
				if(sigAttempts > 2){
					sigAttempts = 2;
				}
				for(int index =1;index<=sigAttempts;index++){
					try{
						socket = new Socket();
						// Only PROV_PROXY_EX starts a Timer thread on this path.
						if(exceptionType == ExceptionType.PROV_PROXY_EX) {
							OmLogger.logger.info("[TIMER-TCP] : Provisioning Proxy");
							Timer timer = new Timer(socket, this, 2);
							new Thread(timer).start();
						}
						socket.connect(new InetSocketAddress(InetAddress.getByName(host), port), timeout);
						socket.setSoTimeout(timeout);
						outputStream = socket.getOutputStream();
						inputStream = socket.getInputStream();
	
						byte [] send_Packet = new byte[4096];
						send_Packet[0] = (byte) ((requestPacket.length >> 8) & 0xff); 
						send_Packet[1] = (byte) ((requestPacket.length) & 0xff); 
						System.arraycopy(requestPacket, 0, send_Packet, 2, requestPacket.length);		
						outputStream.write(send_Packet,0,requestPacket.length + 2); 
						outputStream.flush();
						OmLogger.logger.info("Tcp msg sent to server successfull");
	
						int b1 = inputStream.read();				
						if(b1 == -1){
							try {
								socket.close();
							} catch (IOException e) {
								OmLogger.logger.error("ng : Socket closing" + Log.getStackTraceString(e));
							}
							// A missing length or a short reply moves to the next attempt without
							// any fallback call.
							continue;
						}
						int len1 = b1 & 0xFF;               
						int b2 = inputStream.read();        
						if( b2 == -1){
							OmLogger.logger.info("Error 1");
							try {
								socket.close();
							} catch (IOException e) {
								OmLogger.logger.error("ng : Socket closing" + Log.getStackTraceString(e));
							}
							continue;
						}
						int len2 = b2 & 0xFF;
						int totalLen = (len1<<8 | len2);
						ensureReceiveCapacity(totalLen);
						int byteCnt = 0;
						do{
							int num = inputStream.read(receiveBuffer, byteCnt, totalLen - byteCnt);
							if(num < 0){
								break;
							}
							byteCnt += num;
						}while(byteCnt < totalLen);
	
						OmLogger.logger.info("Packet Length received =  "+byteCnt);
						if(byteCnt < totalLen){
							OmLogger.logger.info("Error 1"); 
							try {
								socket.close();
							} catch (IOException e) {
								OmLogger.logger.error("ng : Socket closing" + Log.getStackTraceString(e));
							}
							continue;
						}
						else{
							if(!IncomingInformation.ignoreMoreReq){
								OmLogger.logger.info("tcp once success 2");
								Transport_Type.showInit = false;
								// Passes true, then StartProv.saveAnsweredDns records the host
								// that answered for this exception type.
								incomingInformation.processInformation(receiveBuffer, byteCnt, true);
								StartProv.saveAnsweredDns(exceptionType, host);
							}
							if(socket != null) {
								try {
									socket.close();
								} catch (IOException e) {
									OmLogger.logger.error("ng : Socket closing" + Log.getStackTraceString(e));
								}
							}
							// Empties hostSet after a success, so later proxy runs may try the
							// same hosts again.
							if(!hostSet.isEmpty()){
								hostSet.removeAll(hostSet);
							}
							break;
						}
					} catch(Exception e){
						OmLogger.logger.error("ng : Exception here"+Log.getStackTraceString(e));
						if(socket != null)
						try {
							socket.close();
						} catch (IOException e1) {
							OmLogger.logger.error("ng : Socket closing"+Log.getStackTraceString(e1));
						}
						// the last attempt has failed
						if(index >= sigAttempts && exceptionType == ExceptionType.PROV_PROXY_EX){
							Message.obtain(ProvisioningUtils.handler_, 14).sendToTarget();
						}
						else if(exceptionType == ExceptionType.GOOGLE_DNS_EX){
							DnsResolverAPI.sendFromApi(requestPacket,host);
							break;
						}
						else if(exceptionType == ExceptionType.NEW_DOMAIN_EX){
							DnsResolverAPI.sendFromNewDomain(requestPacket,host);
							break;
						}
						else if(exceptionType == ExceptionType.SAVED_DNS_EX){
							StartProv.sendFromSavedDns(requestPacket,host);
							break;
						}
						else if(exceptionType == ExceptionType.FREE_LIST){
							StartProv.callFreeNow(requestPacket);
							break;
						}
					}
				}  
				if(sigAttempts == 0 && exceptionType == ExceptionType.PROV_PROXY_EX){
					Message.obtain(ProvisioningUtils.handler_, 14).sendToTarget();
				}
			}
		}
	}
}
