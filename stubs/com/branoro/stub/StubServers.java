/*
 * Stand-in for the servers the app talks to, started together on this machine: the IM server and
 * its file server (im), the platform, contact and organisation servers (platform), and the module
 * servers (modules: red packets, news, schedule, analytics) and the service-account and team
 * servers (chat). Ports are the ones the app's settings name (res/values: base_im_port,
 * base_im_contact_url, ...): IM 8090, files 8094, platform 8091 (and HTTPS 443 under /mam-api/,
 * where the port can be bound), contacts and organisation 8092, modules 8093, service accounts and teams 8095.
 */
package com.branoro.stub;

import com.branoro.stub.chat.ChatStubServer;
import com.branoro.stub.im.ImFrames;
import com.branoro.stub.im.ImStubServer;
import com.branoro.stub.modules.ModulesStubServer;
import com.branoro.stub.platform.PlatformStubServer;

import java.io.File;
import java.io.IOException;

public class StubServers {
    public final PlatformStubServer platform = new PlatformStubServer();
    public final ImStubServer im;
    public final ModulesStubServer modules;
    public final ChatStubServer chat;

    /** imKey: the IM cipher key, ImFrames.keyFromResources(res) or the app's own resource. */
    public StubServers(String imKey) throws IOException {
        im = new ImStubServer(imKey);
        modules = new ModulesStubServer(ModulesStubServer.DEFAULT_PORT, ModulesStubServer.DEFAULT_APP_KEY);
        chat = new ChatStubServer(ChatStubServer.DEFAULT_PORT);
    }

    public StubServers start() throws IOException {
        platform.seed();
        platform.start(8091, 8092);
        im.setPlatformServers(platform.getMapUrl(), "127.0.0.1", platform.getContactPort());
        im.setLoginListener(platform::onImLogin);
        platform.setPasswordChecker(im::checkPassword);
        im.setHistoryListener(platform::addRoamingMessage);
        im.start(8090, 8094);
        modules.start();
        chat.start();
        return this;
    }

    public void stop() {
        im.stop();
        platform.stop();
        modules.stop();
        chat.stop();
    }

    /** Runs every stand-in server until killed: java ... StubServers [resDir] */
    public static void main(String[] args) throws Exception {
        File res = new File(args.length > 0 ? args[0] : "src/main/res");
        new StubServers(ImFrames.keyFromResources(res)).start();
        System.out.println("stand-in servers: IM 8090 (files 8094), platform 8091 (and 443), contacts 8092, modules 8093, service accounts 8095");
        Thread.currentThread().join();
    }
}
