/* Page side of the JavaScript bridge stand-in (com.github.lzyzsd.jsbridge): window.WebViewJavascriptBridge over
   the "LJBridge" JavaScript interface that BridgeWebView adds; plus the pages' shared helpers (LJ). */
(function () {
    var handler = null, queue = [], callbacks = {}, seq = 0;
    window.WebViewJavascriptBridge = {
        callHandler: function (name, data, responseCallback) {
            var id = "";
            if (responseCallback) {
                id = "cb_" + (++seq);
                callbacks[id] = responseCallback;
            }
            LJBridge.call(name, data == null ? "" : String(data), id);
        },
        init: function (messageHandler) {
            handler = messageHandler;
            while (queue.length) handler(queue.shift(), function () {});
        },
        _handleMessageFromNative: function (data) {
            if (handler) handler(data, function () {}); else queue.push(data);
        },
        _handleResponse: function (id, data) {
            var f = callbacks[id];
            delete callbacks[id];
            if (f) f(data);
        }
    };

    var bundle = {};
    function $(id) { return document.getElementById(id); }
    window.LJ = {
        /* value of the input with this id */
        v: function (id) { return $(id).value.trim(); },
        /* calls a handler; param (object or string) is sent as {"param": "<string>"} */
        call: function (name, param) {
            var data = "";
            if (param != null) {
                var vals = typeof param == "string" ? [param] : Object.keys(param).map(function (k) { return param[k]; });
                if (vals.indexOf("") >= 0) {
                    $("msg").textContent = "请填写完整";
                    return;
                }
                $("msg").textContent = "";
                data = JSON.stringify({ param: typeof param == "string" ? param : JSON.stringify(param) });
            }
            WebViewJavascriptBridge.callHandler(name, data);
        },
        /* puts the bundle's fields into [data-f] elements; shows the login button when there is no token */
        render: function (data) {
            try { data = JSON.parse(data); } catch (e) { data = {}; }
            for (var k in data) if (data[k] != null) bundle[k] = data[k];
            try { sessionStorage.setItem("lj_bundle", JSON.stringify(bundle)); } catch (e) {}
            var els = document.querySelectorAll("[data-f]");
            for (var i = 0; i < els.length; i++) els[i].textContent = bundle[els[i].getAttribute("data-f")] || "—";
            $("login").hidden = !!bundle.tokenid;
        }
    };

    document.addEventListener("DOMContentLoaded", function () {
        document.body.insertAdjacentHTML("afterbegin",
            '<header><button onclick="LJ.call(\'finish\')">‹ 返回</button><h1></h1></header>'
            + '<p>会员：<b data-f="memberid"></b>　地区：<b data-f="proviceName"></b> <b data-f="cityName"></b> <b data-f="areaName"></b></p>'
            + '<button id="login" class="login" hidden onclick="LJ.call(\'gologin\')">登录</button><p id="msg"></p>');
        document.querySelector("header h1").textContent = document.title;
        var saved = null;
        try { saved = sessionStorage.getItem("lj_bundle"); } catch (e) {}
        if (saved) LJ.render(saved);
        WebViewJavascriptBridge.init(LJ.render);
    });
})();
